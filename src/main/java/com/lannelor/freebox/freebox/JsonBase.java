/*
 * Empty common parent for reply types; JsonApiVersion extends it.
 */
package com.lannelor.freebox.freebox;

public class JsonBase {

}

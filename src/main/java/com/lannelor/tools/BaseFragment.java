/*
 * Base fragment carrying display metadata (label, title, category, group) and a log whose class
 * name picks up the label.
 */
package com.lannelor.tools;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    public ToolsLog log = new ToolsLog("BaseFragment", ToolsLog.NIVEAU_DEBUG_VVV);

    public boolean isHeader = false;
    public String libelle = "";


    /**
     * Titre du fragment
     */
    public String titre = "nc";

    /**
     * Categorie du fragment
     */
    public String categorie = "";

    /**
     * Groupe du fragment
     */
    public String groupe = "";

    /**
     * Appends to the log's class name on every call, so calling this twice with the same label
     * adds the label twice.
     */
    public void setLibelle(String libelle) {
        this.libelle = libelle;
        log.nomClass += this.libelle;
    }

    /**
     * Default returns false. Both hooks report no previous state unless a subclass overrides them.
     */
    public boolean setPrecedent() {
        return false;
    }

    public boolean hasPrecedents(){
        return false;
    }
}

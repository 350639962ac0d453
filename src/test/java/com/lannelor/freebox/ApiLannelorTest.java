/*
 * Checks that asking ApiLannelor for the details of one programme delivers exactly one item to its
 * listener, carrying the requested id and channel number.
 */
package com.lannelor.freebox;

import static com.lannelor.freebox.OutilsSessionFbx.attendre;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import serveurs.Serveurs;

@RunWith(RobolectricTestRunner.class)
public class ApiLannelorTest {

    /** Les détails d'un programme (epgd.php) arrivent une fois au listener, avec la chaîne demandée. */
    @Test
    public void lesDetailsDuProgrammeArriventUneFoisAuListener() throws Exception {
        Serveurs.demarrer();
        // Local midnight in epoch seconds builds the id "prog_1_<midnight>", so the id depends on
        // today's date, and the same value is compared when the item comes back.
        long minuit = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        ApiLannelor apiLannelor = new ApiLannelor();
        List<EpgItemApiLannelor> recus = new ArrayList<>();
        apiLannelor.setApiLannelorListener(recus::add);
        apiLannelor.recupererEpgDetails("prog_1_" + minuit, 1);
        attendre("détails rendus", () -> !recus.isEmpty());
        assertEquals(1, recus.size());
        assertEquals("prog_1_" + minuit, recus.get(0).id);
        assertEquals(1, recus.get(0).numChaine);
    }
}

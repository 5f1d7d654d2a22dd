package com.velnelin.mk3starter.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.velnelin.mk3starter.enums.PageTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The MK3 wizard's page moves, as MainActivity makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardManagerTest {

    @Test
    public void pagesAreReplacedInsertedAndWalkedWithinBounds() {
        WizardManager wizard = new WizardManager();
        wizard.addPage(PageTypes.Welcome);
        wizard.insertPages(1, Arrays.asList(PageTypes.MyDossiers));
        assertEquals(PageTypes.MyDossiers, wizard.getNextPage());

        // A new dossier replaces every page after the home page.
        wizard.insertPages(1, Arrays.asList(PageTypes.DossierSearch, PageTypes.VehicleIdentification, PageTypes.End));
        assertEquals(Arrays.asList(PageTypes.Welcome, PageTypes.DossierSearch, PageTypes.VehicleIdentification, PageTypes.End), wizard.getPages());

        // An optional page goes in once, after its anchor, and can be taken out again.
        wizard.insertPageAfter(PageTypes.DossierAttachments, PageTypes.VehicleIdentification);
        assertFalse(wizard.insertPageAfter(PageTypes.DossierAttachments, PageTypes.VehicleIdentification));
        assertEquals(PageTypes.DossierAttachments, wizard.getPageAt(3));
        wizard.removePage(PageTypes.DossierAttachments);
        assertEquals(PageTypes.End, wizard.getPageAt(3));

        // Next stops at the last page, Prev at the first.
        for (int i = 0; i < 5; i++) wizard.getNextPage();
        assertEquals(PageTypes.End, wizard.getCurrentPage());
        for (int i = 0; i < 5; i++) wizard.getPreviousPage();
        assertEquals(PageTypes.Welcome, wizard.getCurrentPage());
        assertEquals(PageTypes.Unknown, wizard.getPageAt(9));
    }

    @Test
    public void removingTheCurrentLastPageKeepsTheCursorOnTheList() {
        WizardManager wizard = new WizardManager();
        wizard.insertPages(0, Arrays.asList(PageTypes.Welcome, PageTypes.DossierSearch, PageTypes.DossierAttachments));
        wizard.setCurrentPageIndex(2);
        wizard.removePage(PageTypes.DossierAttachments);
        assertEquals(PageTypes.DossierSearch, wizard.getCurrentPage());
        assertEquals(PageTypes.Welcome, wizard.getPreviousPage());
    }
}

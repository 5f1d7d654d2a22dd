/*
 * Plain constants with no attached codes, so reordering them changes their ordinal values; None is
 * first, with ordinal 0.
 */
package com.velnelin.mk3starter.enums;

public enum FragmentNotifies {
    None,
    EnableNext,
    EnableBack,
    InstallationModeChanged,
    NewDossier,
    MyDossiers,
    StartNewDossier,
    GoToNextPage,
    GoToPreviousPage,
    UpdateInstallationGuides,
    SetAbortDossierItem,
    AddAttachmentPage,
    RemoveAttachmentPage,
    AddCheckInstallationPage,
    RemoveCheckInstallationtPage,
    StartConfiguration,
    RestartConfiguration,
    Finish
}

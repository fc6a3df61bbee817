/*
 * Callback set for the results of sharing, saving to the gallery, asking for gallery permission
 * and the GDPR dialog; the two save callbacks also say whether the saved item was an image.
 */
package com.tortanix.core;

/**
 * Results of the share, gallery and GDPR helpers. Unity hands in a proxy of this interface.
 */
public interface UtilsListener {
    void onShareResult(String result);
    void onSucceedInSavingToGallery(boolean isImage);
    void onFailedToSaveToGallery(boolean isImage);
    void onSucceedInGrantingPermissionToGallery();
    void onFailedToGrantPermissionToGallery();
    void onGdprAgree();
    void onOpenGdprUrl();
    void onGdprCancel();
}

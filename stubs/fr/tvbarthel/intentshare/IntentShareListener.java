package fr.tvbarthel.intentshare;

/**
 * Stand-in part of the IntentShare library (not served by any registry): told what the user chose
 * in the share chooser, or that the chooser was left without a choice.
 */
public abstract class IntentShareListener {
    public abstract void onCompleted(String packageName);

    public abstract void onCanceled();
}

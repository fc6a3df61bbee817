package com.velsavan.core;

/**
 * Plain event payloads with public fields. Constructors only copy their arguments, with no null
 * checks.
 */
public class ZenEvents {
    public static class UserConsentPrompted{
        /**
         * The consented type.
         */
        public String consentedType;

        /**
         *  The privacy policy url.
         */
        public String privacyPolicyUrl;

        /**
         * Whether the user has already given a consent.
         */
        public boolean hasGotUserConsent;

    /**
     * Create user consent prompted event.
     * @param urlLink The privacy policy url.
     * @param type The consented type.
     * @param hasGotUserConsent Whether the user has already given a consent.
     */
        public UserConsentPrompted(String urlLink, String type, boolean hasGotUserConsent) {
            // The constructor takes the url first and the type second, which is the reverse of the
            // field order. Callers must keep that order.
            this.consentedType = type;
            this.privacyPolicyUrl = urlLink;
            this.hasGotUserConsent = hasGotUserConsent;
        }
    }

    /**
     * OnHTMLDialogShow, OnHTMLDialogClose and the other HTML dialog events use htmlPath to
     * identify which dialog the event belongs to.
     */
    public static class OnHTMLDialogShow {
        /**
         * The path of the HTML dialog.
         */
        public String htmlPath;

        /**
         * @param htmlPath The path of the HTML dialog.
         */
        public OnHTMLDialogShow(String htmlPath) {
            this.htmlPath = htmlPath;
        }
    }

    public static class OnHTMLDialogClose {
        /**
         * The path of the HTML dialog.
         */
        public String htmlPath;

        /**
         * @param htmlPath The path of the HTML dialog.
         */
        public OnHTMLDialogClose(String htmlPath) {
            this.htmlPath = htmlPath;
        }
    }


    /**
     * The UserConsentLinkViewed event interface
     */
    public static class UserConsentLinkViewed {
        /**
         * The url link.
         */
        public String url;

        /**
         * The consented type.
         */
        public String consentedType;

        /**
         * Whether the user has already given a consent.
         */
        public boolean hasGotUserConsent;

        /**
         * Create UserConsentLiknViewed event.
         * @param urlLink The url link.
         * @param consentedType The consented type.
         */
        public UserConsentLinkViewed(String urlLink, String consentedType, boolean hasGotUserConsent) {
            // hasGotUserConsent is a snapshot taken when the event is built. It does not follow
            // later consent changes.
            this.url = urlLink;
            this.consentedType = consentedType;
            this.hasGotUserConsent = hasGotUserConsent;
        }
    }

    /**
     * The UserConsentAccepted event interface.
     */
    public static class UserConsentAccepted {
        /**
         * The privacy policy url.
         */
        public String privacyPolicyUrl;

        /**
         * The consented type.
         */
        public String consentedType;

        /**
         * Create UserConsentAccepted event.
         * @param privacyPolicyUrl The privacy policy url.
         * @param consentedType The consented type.
         */
        public UserConsentAccepted(String privacyPolicyUrl, String consentedType) {
            // Unlike the prompted and link-viewed events, this event carries no hasGotUserConsent
            // flag.
            this.privacyPolicyUrl = privacyPolicyUrl;
            this.consentedType = consentedType;
        }
    }

    /**
     * Carries which action key was triggered inside the dialog at htmlPath.
     */
    public static class OnHTMLDialogAction {
        /**
         * The path of the HTML dialog.
         */
        public String htmlPath;

        /**
         * The action key.
         */
        public String key;

        /**
         * @param _htmlPath The path of the HTML dialog.
         * @param _key The action key.
         */
        public OnHTMLDialogAction(String _htmlPath, String _key) {
            htmlPath = _htmlPath;
            key = _key;
        }
    }

    public static class OnHTMLDialogLinkViewed {
        /**
         * The path of the HTML dialog.
         */
        public String htmlPath;

        /**
         * The viewed link url.
         */
        public String url;

        /**
         * @param _htmlPath The path of the HTML dialog.
         * @param _url The viewed link url.
         */
        public OnHTMLDialogLinkViewed(String _htmlPath, String _url) {
            htmlPath = _htmlPath;
            url = _url;
        }
    }


    /**
     * The UserConsentDataChanged event interface.
     */
    public static class UserConsentDataChanged {
        /**
         * Package-private, so only code in com.velsavan.core can read the consent object from this
         * event.
         */
        ZenUserConsent userConsent;
        public UserConsentDataChanged(ZenUserConsent userConsent){
            this.userConsent = userConsent;
        }

    }
}

package com.fendavan.sdk.referrals.invite;

/**
 * Styling of the invite screen, filled by Gson from the invite settings. Colors are strings that
 * are handed to RokoColorUtils.getColor, sizes are text sizes in sp.
 */
public class InviteFriendsScheme {

    public String backgroundColor;
    public ActionButtons actionButtons;
    public Navigation navigation;
    public Headline headline;

    public class ActionButtons {
        public boolean closeButtonEnabled;
        public boolean useTextForCloseButton;
        public String closeButtonText;
        public Font closeButtonTextFont;
        public FileGroup closeButtonImageFileGroup;

        public String inviteButtonText;
        public String inviteButtonColor;
        public Font inviteButtonTextFont;

        public boolean shareButtonEnabled;
        public String shareButtonText;
        public String shareButtonColor;
        public Font shareButtonTextFont;
    }

    public class Navigation {
        public String bannerText;
        public Font bannerTextFont;
    }

    public class Headline {
        public String headlineText;
        public Font headlineTextFont;
    }

    public class Font {
        public float size;
        public String color;
    }

    public class FileGroup {
        public File[] files;

        public class File {
            public FileData file;
        }

        public class FileData {
            public String url;
        }

        /**
         * The url of the first file, or null when the group holds none.
         */
        public String getFirstUrl() {
            if (files == null || files.length == 0 || files[0].file == null) return null;
            return files[0].file.url;
        }
    }
}

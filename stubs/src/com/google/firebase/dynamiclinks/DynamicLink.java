// Stand-in for Firebase Dynamic Links (a Google service): builds the long link from its
// parameters as query parameters under the domain prefix, and a short link from a hash of it.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class AndroidParameters {
        final String packageName;

        AndroidParameters(String packageName) { this.packageName = packageName; }

        public static final class Builder {
            private final String packageName;

            public Builder(String packageName) { this.packageName = packageName; }

            public AndroidParameters build() { return new AndroidParameters(packageName); }
        }
    }

    public static final class SocialMetaTagParameters {
        final String title, description;
        final Uri imageUrl;

        SocialMetaTagParameters(String title, String description, Uri imageUrl) {
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
        }

        public static final class Builder {
            private String title, description;
            private Uri imageUrl;

            public Builder setTitle(String title) { this.title = title; return this; }
            public Builder setDescription(String description) { this.description = description; return this; }
            public Builder setImageUrl(Uri imageUrl) { this.imageUrl = imageUrl; return this; }
            public SocialMetaTagParameters build() { return new SocialMetaTagParameters(title, description, imageUrl); }
        }
    }

    public static final class GoogleAnalyticsParameters {
        final String source, medium, campaign;

        GoogleAnalyticsParameters(String source, String medium, String campaign) {
            this.source = source;
            this.medium = medium;
            this.campaign = campaign;
        }

        public static final class Builder {
            private String source, medium, campaign;

            public Builder setSource(String source) { this.source = source; return this; }
            public Builder setMedium(String medium) { this.medium = medium; return this; }
            public Builder setCampaign(String campaign) { this.campaign = campaign; return this; }
            public GoogleAnalyticsParameters build() { return new GoogleAnalyticsParameters(source, medium, campaign); }
        }
    }

    public static final class Builder {
        private Uri link, longLink;
        private String domainUriPrefix;
        private AndroidParameters android;
        private SocialMetaTagParameters social;
        private GoogleAnalyticsParameters analytics;

        public Builder setLink(Uri link) { this.link = link; return this; }
        public Builder setLongLink(Uri longLink) { this.longLink = longLink; return this; }
        public Builder setDomainUriPrefix(String prefix) { this.domainUriPrefix = prefix; return this; }
        public Builder setAndroidParameters(AndroidParameters android) { this.android = android; return this; }
        public Builder setSocialMetaTagParameters(SocialMetaTagParameters social) { this.social = social; return this; }
        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters analytics) { this.analytics = analytics; return this; }

        public DynamicLink buildDynamicLink() {
            Uri.Builder b = Uri.parse(domainUriPrefix).buildUpon().appendQueryParameter("link", String.valueOf(link));
            if (android != null) b.appendQueryParameter("apn", android.packageName);
            if (social != null) {
                if (social.title != null) b.appendQueryParameter("st", social.title);
                if (social.description != null) b.appendQueryParameter("sd", social.description);
                if (social.imageUrl != null) b.appendQueryParameter("si", social.imageUrl.toString());
            }
            if (analytics != null) {
                b.appendQueryParameter("utm_source", analytics.source)
                        .appendQueryParameter("utm_medium", analytics.medium)
                        .appendQueryParameter("utm_campaign", analytics.campaign);
            }
            return new DynamicLink(b.build());
        }

        /**
         * The short link is made locally from the hex hash of the long link's text, under the same
         * scheme and host, and the task returned is already complete; the Firebase service instead
         * creates the short link on its servers and completes the task later.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            final Uri longUri = longLink != null ? longLink : buildDynamicLink().getUri();
            final Uri shortUri = new Uri.Builder().scheme(longUri.getScheme()).authority(longUri.getAuthority())
                    .appendPath(Integer.toHexString(longUri.toString().hashCode())).build();
            return Tasks.<ShortDynamicLink>forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() { return shortUri; }

                @Override
                public Uri getPreviewLink() { return shortUri.buildUpon().appendQueryParameter("d", "1").build(); }
            });
        }
    }
}

// Stand-in for the ad SDK's ad response (an ad service, not rebuilt): the ad's texts, links and material.
package adsdk.core.lib.module.response;

public class AdResponse {
    public static class SeatBid {
        public static class Bid {
            public String title;
            public String deeplink;
            public String landingPageUrl;
            public String clickUrl;
            public Material material;

            public String getTitle() {
                return title;
            }

            public String getDeeplink() {
                return deeplink;
            }

            public String getLandingPageUrl() {
                return landingPageUrl;
            }

            public String getClickUrl() {
                return clickUrl;
            }

            public Material getMaterial() {
                return material;
            }

            public static class Material {
                public String imageUrl;
                public String description;
                public String subTitle;
                public String buttonText;
                public String logoUrl;

                public String getImageUrl() {
                    return imageUrl;
                }

                public String getDescription() {
                    return description;
                }

                public String getSubTitle() {
                    return subTitle;
                }

                public String getButtonText() {
                    return buttonText;
                }

                public String getLogoUrl() {
                    return logoUrl;
                }
            }
        }
    }
}

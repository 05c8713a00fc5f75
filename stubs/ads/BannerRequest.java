// Stand-in for the ad service's ad request.
package ads;

public class BannerRequest {

    public static class Builder {
        public BannerRequest build() {
            return new BannerRequest();
        }
    }
}

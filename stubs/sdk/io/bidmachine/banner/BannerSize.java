// Stand-in for the BidMachine SDK's BannerSize: the banner sizes a pre-bid may ask for.
package io.bidmachine.banner;

public enum BannerSize {
    Size_320x50, Size_728x90, Size_300x250
}

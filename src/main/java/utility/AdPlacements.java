/*
 * Two public static, non-final strings shared as ad placement names.
 */
package utility;

public class AdPlacements {
    public static String getDiamondAction = "getdiamond";
    public static String defaultRewardedVideo = "DefaultRewardedVideo";
}

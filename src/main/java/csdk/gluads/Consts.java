package csdk.gluads;

/**
 * Holds only static constants.
 */
public class Consts {
	/**
	 * Keys of the ad networks whose privacy stage and serving are broadcast, as AdapterSettings and the handlers name them.
	 */
	public static final String[] SDK_ARRAY_AD_NETWORKS = {"adColony", "adMob", "appLovin", "bidMachine", "facebookAudienceNetwork",
			"ironSource", "mintegral", "moPub", "tapjoy", "unityAds", "vungle"};
}

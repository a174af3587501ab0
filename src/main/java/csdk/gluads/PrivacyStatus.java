package csdk.gluads;

/**
 * The user's privacy state, as given by the app's custom properties; null where a value is unknown.
 */
public class PrivacyStatus {
	public final Boolean gdprApplies;
	public final Boolean hasConsent;
	public final Boolean ccpaApplies;
	public final Boolean ccpaOptOut;
	public final Boolean underAgeUser;
	public final Integer ageOfUser;

	/**
	 * Boxed types, so each value can be null when unknown.
	 */
	public PrivacyStatus(final Boolean gdprApplies, final Boolean hasConsent, final Boolean ccpaApplies, final Boolean ccpaOptOut, final Boolean underAgeUser, final Integer ageOfUser) {
		this.gdprApplies = gdprApplies;
		this.hasConsent = hasConsent;
		this.ccpaApplies = ccpaApplies;
		this.ccpaOptOut = ccpaOptOut;
		this.underAgeUser = underAgeUser;
		this.ageOfUser = ageOfUser;
	}
}

package csdk.gluads;

/**
 * A reward granted for a placement: amount of item.
 */
public class Reward {
	public final String advertisementType;
	public final String placement;
	public final String item;
	/**
	 * The count of item that is granted.
	 */
	public final int amount;

	public Reward(final String advertisementType, final String placement, final String item, final int amount) {
		this.advertisementType = advertisementType;
		this.placement = placement;
		this.item = item;
		this.amount = amount;
	}
}

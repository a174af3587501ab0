/*
 * Stands in for an advertising implementation that may not exist yet. Before one is attached, most
 * void calls are wrapped as actions in a FIFO queue, and delegateTo later replays them into the
 * attached instance in arrival order. Queries such as isLoaded and getReward never queue; until
 * attachment they answer false or null. The queue and the current target are guarded by this
 * object's monitor, but each call into the target runs after the lock is released. destroy swaps
 * in a DestroyedAdvertising and empties the queue, so later calls, including a late delegateTo,
 * never reach the old instance.
 */
package csdk.gluads.impl;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.util.Common;
import csdk.gluads.util.IAction1;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;

/**
 * Advertising implementation that queues operations until a real implementation is attached
 */
public class QueuingAdvertising implements IAdvertising
{
    /**
     * Pending calls in arrival order. While the queue is drained, the running action stays at the
     * head until it finishes. That keeps the queue non-empty, so concurrent callers append behind
     * it instead of overtaking it.
     */
    private final Queue<IAction1<IAdvertising>> mQueue = new ArrayDeque<IAction1<IAdvertising>>();
    /**
     * Null until delegateTo attaches a target. After destroy it holds a DestroyedAdvertising, so
     * from then on it is never null.
     */
    private IAdvertising mAdvertising;

    /**
     * Attaches the implementation (only the first one is taken) and drains the queue into it
     *
     * @param advertising An implementation of advertising to delegate to and transfer responsibility to
     */
    public void delegateTo(IAdvertising advertising)
    {
        // True until the first action has been picked, because on the first pass there is no
        // finished head to remove yet.
        boolean first;

        synchronized (this) {
            //An implementation is already attached, abort immediately
            if (mAdvertising != null)
                return;

            //Time to lock in advertising
            mAdvertising = advertising;
            first = true;
        }

        //Run until there are no more messages
        while (true) {
            IAdvertising current;
            IAction1<IAdvertising> action;

            //Pick out the next message
            synchronized (this) {
                //Drop the message that has just been run
                if (!first)
                    mQueue.poll();

                // The loop ends only with an empty queue, which is what lets unsafe_shouldQueue
                // turn false now that a target is set; from then on calls go straight to the
                // target. If destroy cleared the queue during the drain, the poll above finds
                // nothing and the loop stops here as well.
                if (mQueue.isEmpty())
                    break;

                first = false;
                current = mAdvertising;
                // peek, not poll: the action stays queued while it runs and is removed at the
                // start of the next pass.
                action = mQueue.peek();
            }

            // Runs outside the lock, so other threads can keep enqueuing and the target is never
            // called while this monitor is held. Example: with [load, show] queued, pass one runs
            // load while it is still queued. Pass two polls load and runs show. Pass three polls
            // show, finds the queue empty and stops.
            action.apply(current);
        }
    }

    @Override
    public boolean isLoaded(String advertisementType, String placement, Map<String, Object> extra)
    {
        IAdvertising advertising;

        synchronized (this) {
            advertising = mAdvertising;
            // Before attachment nothing can be loaded, so this answers false instead of queuing.
            // After attachment it asks the target directly even while queued calls still wait, so
            // a queued load may not be reflected yet.
            if (advertising == null)
                return false;
        }

        return advertising.isLoaded(advertisementType, placement, extra);
    }

    @Override
    public void load(final String advertisementType, final String placement, Map<String, Object> extra)
    {
        final IAdvertising advertising;

        synchronized (this) {
            // Queues while no target is attached or earlier calls are still waiting, so this load
            // cannot run ahead of them.
            if (unsafe_shouldQueue()) {
                // Shallow copy, so later changes the caller makes to its own map do not alter the
                // queued call. The direct path below passes the caller's map as given.
                final Map<String, Object> extraCopy = Common.shallowClone(extra);
                mQueue.add(new IAction1<IAdvertising>()
                {
                    @Override
                    public void apply(IAdvertising advertising)
                    {
                        advertising.load(advertisementType, placement, extraCopy);
                    }
                });

                return;
            }

            // The target is captured under the lock and called only after the lock is released.
            advertising = mAdvertising;
        }

        advertising.load(advertisementType, placement, extra);
    }

    @Override
    public void show(final String advertisementType, final String placement, Map<String, Object> extra)
    {
        IAdvertising advertising;
        // Unlike the other calls, show copies extra before the lock is taken, so both the queued
        // and the direct path use the copy.
        final Map<String, Object> extraCopy = Common.shallowClone(extra);

        synchronized (this) {
            //Queue the show request up until a real instance of an advertising controller is attached
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IAdvertising>()
                {
                    @Override
                    public void apply(IAdvertising advertising)
                    {
                        internal_show(advertising, advertisementType, placement, extraCopy);
                    }
                });

                return;
            }

            advertising = mAdvertising;
        }

        internal_show(advertising, advertisementType, placement, extraCopy);
    }

    @Override
    public void setAdvertisingListener(final IAdvertisingListener listener)
    {
        IAdvertising advertising;

        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IAdvertising>()
                {
                    @Override
                    public void apply(IAdvertising advertising)
                    {
                        // The listener is queued as the same reference and handed to the target
                        // only when the drain reaches this action.
                        advertising.setAdvertisingListener(listener);
                    }
                });

                return;
            }

            advertising = mAdvertising;
        }

        advertising.setAdvertisingListener(listener);
    }

    @Override
    public void onAdvertisementImpression(final String advertisementType, final String identifier, Map<String, Object> extra)
    {
        IAdvertising advertising;

        synchronized (this) {
            if (unsafe_shouldQueue()) {
                final Map<String, Object> extraCopy = Common.shallowClone(extra);
                mQueue.add(new IAction1<IAdvertising>()
                {
                    @Override
                    public void apply(IAdvertising advertising)
                    {
                        advertising.onAdvertisementImpression(advertisementType, identifier, extraCopy);
                    }
                });

                return;
            }

            advertising = mAdvertising;
        }

        // As in load, only the queued path copies extra; a direct call hands over the caller's
        // map.
        advertising.onAdvertisementImpression(advertisementType, identifier, extra);
    }

    @Override
    public void onAdvertisementClick(final String advertisementType, final String identifier, Map<String, Object> extra)
    {
        IAdvertising advertising;

        synchronized (this) {
            if (unsafe_shouldQueue()) {
                final Map<String, Object> extraCopy = Common.shallowClone(extra);
                mQueue.add(new IAction1<IAdvertising>()
                {
                    @Override
                    public void apply(IAdvertising advertising)
                    {
                        advertising.onAdvertisementClick(advertisementType, identifier, extraCopy);
                    }
                });

                return;
            }

            advertising = mAdvertising;
        }

        advertising.onAdvertisementClick(advertisementType, identifier, extra);
    }

    @Override
    public void destroy()
    {
        IAdvertising advertising;

        synchronized (this) {
            advertising = mAdvertising;
            // A DestroyedAdvertising instead of null keeps unsafe_shouldQueue false from now on
            // and makes any later delegateTo return at once. Clearing the queue drops calls that
            // never reached a target; if destroy comes before attachment, those calls are simply
            // lost.
            mAdvertising = new DestroyedAdvertising();
            mQueue.clear();
        }

        // Null when destroy comes before any attachment, in which case there is no target to
        // destroy. The old target is destroyed outside the lock, like every other delegated call.
        if (advertising != null)
            advertising.destroy();
    }

    @Override
    public void onPause()
    {
        IAdvertising advertising;

        synchronized (this) {

            // Pause and resume are queued like the other calls, so they replay in order with the
            // loads and shows made around them.
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IAdvertising>()
                {
                    @Override
                    public void apply(IAdvertising advertising)
                    {
                        advertising.onPause();
                    }
                });

                return;
            }

            advertising = mAdvertising;
        }

        advertising.onPause();
    }

    @Override
    public void onResume()
    {
        IAdvertising advertising;
        synchronized (this) {

            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IAdvertising>()
                {
                    @Override
                    public void apply(IAdvertising advertising)
                    {
                        advertising.onResume();
                    }
                });

                return;
            }

            advertising = mAdvertising;
        }

        advertising.onResume();
    }

    @Override
    public void setUserIdentifier(final String userIdentifier, Map<String, Object> extra)
    {
        IAdvertising advertising;

        synchronized (this) {
            if (unsafe_shouldQueue()) {
                final Map<String, Object> extraCopy = Common.shallowClone(extra);
                mQueue.add(new IAction1<IAdvertising>()
                {
                    @Override
                    public void apply(IAdvertising advertising)
                    {
                        advertising.setUserIdentifier(userIdentifier, extraCopy);
                    }
                });

                return;
            }

            advertising = mAdvertising;
        }

        // Only a queued call uses the shallow copy made above; once drained, the target receives
        // the caller's map itself.
        advertising.setUserIdentifier(userIdentifier, extra);
    }

    @Override
    public void discard(final String advertisementType, final String placement, Map<String, Object> extra)
    {
        IAdvertising advertising;

        synchronized (this) {
            if (unsafe_shouldQueue()) {
                final Map<String, Object> extraCopy = Common.shallowClone(extra);
                mQueue.add(new IAction1<IAdvertising>()
                {
                    @Override
                    public void apply(IAdvertising advertising)
                    {
                        advertising.discard(advertisementType, placement, extraCopy);
                    }
                });

                return;
            }

            advertising = mAdvertising;
        }

        advertising.discard(advertisementType, placement, extra);
    }

    @Override
    public void setCustomProperties(final Map<String, Object> properties)
    {
        IAdvertising advertising;

        synchronized (this) {

            if (unsafe_shouldQueue()) {
                final Map<String, Object> propertiesCopy = Common.shallowClone(properties);
                mQueue.add(new IAction1<IAdvertising>()
                {
                    @Override
                    public void apply(IAdvertising advertising)
                    {
                        advertising.setCustomProperties(propertiesCopy);
                    }
                });

                return;
            }

            advertising = mAdvertising;
        }

        // The direct path forwards the caller's own properties map; only a queued call received a
        // shallow copy.
        advertising.setCustomProperties(properties);
    }

    @Override
    public Reward getReward(String advertisementType, String placement)
    {
        IAdvertising advertising;

        // Before delegateTo there is no reward, as isLoaded answers not loaded.
        synchronized (this) {
            advertising = mAdvertising;
            if (advertising == null)
                return null;
        }

        return advertising.getReward(advertisementType, placement);
    }

    @Override
    public void internal_setGemsData(final String promotionId, Map<String,Object> customProperties)
    {
        IAdvertising advertising;

        synchronized (this) {

            if (unsafe_shouldQueue()) {
                final Map<String, Object> customPropertiesCopy = Common.shallowClone(customProperties);
                mQueue.add(new IAction1<IAdvertising>()
                {
                    @Override
                    public void apply(IAdvertising advertising)
                    {
                        advertising.internal_setGemsData(promotionId, customPropertiesCopy);
                    }
                });

                return;
            }

            advertising = mAdvertising;
        }

        advertising.internal_setGemsData(promotionId, customProperties);
    }

    @Override
    public void internal_updatePrivacyStatus(final PrivacyStatus status)
    {
        IAdvertising advertising;

        synchronized (this) {

            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IAdvertising>()
                {
                    @Override
                    public void apply(IAdvertising advertising)
                    {
                        advertising.internal_updatePrivacyStatus(status);
                    }
                });

                return;
            }

            advertising = mAdvertising;
        }

        advertising.internal_updatePrivacyStatus(status);
    }

    @Override
    public void internal_updateRewardList(final Map<String, Reward> placementToRewardMapping)
    {
        IAdvertising advertising;

        synchronized (this) {

            if (unsafe_shouldQueue()) {
                // The reward map is queued as the same reference, not copied, so changes the
                // caller makes before the drain are seen by the target. The frequency and
                // cross-promotion maps below are queued the same way.
                mQueue.add(new IAction1<IAdvertising>()
                {
                    @Override
                    public void apply(IAdvertising advertising)
                    {
                        advertising.internal_updateRewardList(placementToRewardMapping);
                    }
                });

                return;
            }

            advertising = mAdvertising;
        }

        advertising.internal_updateRewardList(placementToRewardMapping);
    }

    @Override
    public void internal_updateAdsFrequency(final Map<String,Object> nameToLimitMapping)
    {
        IAdvertising advertising;

        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IAdvertising>()
                {
                    @Override
                    public void apply(IAdvertising advertising)
                    {
                        advertising.internal_updateAdsFrequency(nameToLimitMapping);
                    }
                });

                return;
            }

            advertising = mAdvertising;
        }

        advertising.internal_updateAdsFrequency(nameToLimitMapping);
    }

    @Override
    public void internal_updateCrossPromotion(final String advertisementType, final Map<String, Object> provider, final Map<String, Object> settings)
    {
        IAdvertising advertising;

        synchronized (this) {
            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IAdvertising>()
                {
                    @Override
                    public void apply(IAdvertising advertising)
                    {
                        advertising.internal_updateCrossPromotion(advertisementType, provider, settings);
                    }
                });

                return;
            }

            advertising = mAdvertising;
        }

        advertising.internal_updateCrossPromotion(advertisementType, provider, settings);
    }

    @Override
    public void internal_onNewSession()
    {
        IAdvertising advertising;

        synchronized (this) {

            if (unsafe_shouldQueue()) {
                mQueue.add(new IAction1<IAdvertising>()
                {
                    @Override
                    public void apply(IAdvertising advertising)
                    {
                        advertising.internal_onNewSession();
                    }
                });

                return;
            }

            advertising = mAdvertising;
        }

        advertising.internal_onNewSession();
    }

    /**
     * Only safe to call this while holding this(QueuingAdvertising) lock
     *
     * @return Whether the work should be queued or not
     */
    private boolean unsafe_shouldQueue()
    {
        // Example: before attachment mAdvertising is null, so the call is queued. After delegateTo
        // sets the target while [load] still waits, the queue is non-empty, so the call is still
        // queued. Once drained, both tests fail and the call goes direct. Both fields are read
        // together, so the caller must hold the monitor.
        return mAdvertising == null || !mQueue.isEmpty();
    }

    private void internal_show(IAdvertising advertising, String advertisementType, String placement, Map<String, Object> extra)
    {
        // Single forwarding point for show, used both when a queued show is replayed and when show
        // is called directly.
        advertising.show(advertisementType, placement, extra);
    }
}

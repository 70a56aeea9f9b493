package TelriZa;

/**
 * Callers here pass -1, 1 or 300 as fallback amounts when no reward item is available.
 */
public interface RewardCallback {

    /***
     * @param isCompleted boolean result flag of the ad flow, e.g. whether a reward was earned
     * @param reward int reward amount, or a fallback value when no reward item is given
     */
    void onRewardResult(boolean isCompleted, int reward);
}

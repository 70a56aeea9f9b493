package statistics;

/**
 * Which value of a quest or achievement is read or written: NULL is the progress count stored
 * under the key itself, SHOWED the completion-announced flag (key + "s"), CLAIMED the reward-taken
 * flag (key + "c").
 */
public enum ClaimState {
    NULL, SHOWED, CLAIMED
}

/*
 * Holds one achievement or quest row as the managers build it: title, description, reward, diamond
 * count, progress percentage and claimed flag. Nothing here reads preferences, so each row is a
 * snapshot from when its manager was constructed.
 */
package statistics;

public class TaskItem {

    private String title;
    private String description;
    private long reward;
    private long diamond;
    /**
     * The managers set this from integer division, count * 100 / target, so it holds whole
     * numbers.
     */
    private float progress;
    private boolean claimed;

    public String getDescription() {
        return description;
    }

    public long getDiamond() {
        return diamond;
    }

    public float getProgress() {
        return progress;
    }

    public long getReward() {
        return reward;
    }

    public String getTitle() {
        return title;
    }

    public boolean isClaimed() {
        return claimed;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiamond(long diamond) {
        this.diamond = diamond;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setReward(long reward) {
        this.reward = reward;
    }

    public void setClaimed(boolean claimed) {
        this.claimed = claimed;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // The claimed flag is printed under the label status.
        return "itemClass{" +
                "title='" + title + '\'' +
                ", desc='" + description + '\'' +
                ", reward=" + reward +
                ", diamond=" + diamond +
                ", progress=" + progress +
                ", status=" + claimed +
                '}';
    }
}

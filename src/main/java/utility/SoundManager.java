package utility;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.dorlario.rummy500.R;

/**
 * Sound effects through a SoundPool and the looping background music through a MediaPlayer.
 * Effects play only while the settings' sound switch (isCardSoundOn) is on, music only while the
 * music switch (isMusicOn) is on.
 */
public class SoundManager {
    public static final int buttonClickSoundId = 0;
    public static final int coinCollectionSoundId = 1;
    public static final int cardThrowSoundId = 2;
    public static final int winnerHandSoundId = 3;
    public static final int rewardPopupSoundId = 4;
    public static final int spinnerSoundId = 5;
    // Raw resource of each sound id, by index.
    private static final int[] soundResources = {R.raw.button_click, R.raw.coin_collection, R.raw.card_throw,
            R.raw.winner_hand, R.raw.reward_popup, R.raw.spinner};

    private static SoundManager instance;
    private final Context context;
    private final SoundPool soundPool;
    private final int[] loadedSounds = new int[soundResources.length];
    private MediaPlayer backgroundMusic;

    private SoundManager(Context context) {
        this.context = context;
        soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
        for (int i = 0; i < soundResources.length; i++)
            loadedSounds[i] = soundPool.load(context, soundResources[i], 1);
    }

    public static synchronized SoundManager getInstance(Context context) {
        if (instance == null)
            instance = new SoundManager(context.getApplicationContext());
        return instance;
    }

    public void playSound(int soundId) {
        if (GamePreferences.isCardSoundOn())
            soundPool.play(loadedSounds[soundId], 1f, 1f, 1, 0, 1f);
    }

    public static void pauseBackgroundMusic() {
        if (instance != null && instance.backgroundMusic != null && instance.backgroundMusic.isPlaying())
            instance.backgroundMusic.pause();
    }

    /**
     * Starts the music the first time, and resumes it after a pause.
     */
    public static void resumeBackgroundMusic() {
        if (!GamePreferences.isMusicOn())
            return;
        SoundManager manager = getInstance(GamePreferences.getInstance());
        if (manager.backgroundMusic == null) {
            manager.backgroundMusic = MediaPlayer.create(manager.context, R.raw.background_music);
            if (manager.backgroundMusic == null)
                return;
            manager.backgroundMusic.setLooping(true);
        }
        if (!manager.backgroundMusic.isPlaying())
            manager.backgroundMusic.start();
    }
}

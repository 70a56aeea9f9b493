package com.dorlario.rummy500;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.dailybonus.WinLossPopup;
import app.layout.BasePileArranger;
import app.layout.CardDealAnimator;
import app.layout.HandSorter;
import callbacks.Callback;
import handlers.DelayedHandler;
import statistics.AchievementManager;
import statistics.QuestManager;
import utility.CardImage;
import utility.AmountDrawer;
import utility.GameConfig;
import utility.GamePreferences;
import utility.GameType;
import utility.GameUtils;
import utility.Meld;
import utility.MeldFrame;
import utility.MeldList;
import utility.MeldOfCards;
import utility.MeldRowManager;
import utility.NotificationBanner;
import utility.RobotTurnPlayer;
import utility.ScoreCard;
import utility.SoundManager;
import utility.ZeroCardsType;

/**
 * The game table. Seats are 0 bottom (the user), 1 left, 2 top and 3 right; 2 players use seats 0
 * and 2, 3 players 0, 1 and 3, 4 players all four. Started with the extras "gt" (GameType index),
 * "bv" (stake, long), "gs" (game speed), "resume" and "tutorial" (autoplay).
 */
public class Playing extends Activity {
    static final String NOT_YOUR_TURN = "It's not your turn, please wait for your turn.";
    private static final int[] POINT_IDS = {R.id.tvBottomPoints, R.id.tvLeftPoints, R.id.tvTopPoints, R.id.tvRightPoints};
    private static final int[] MELD_AREA_IDS = {R.id.frmBottomMelds, R.id.frmLeftMelds, R.id.frmTopMelds, R.id.frmRightMelds};
    private static final String[] ROBOT_NAMES = {"", "LUCY", "MARK", "NINA"};
    private static final int[] ROBOT_IMAGES = {R.drawable.img, R.drawable.avatar1, R.drawable.avatar2, R.drawable.avatar3};

    /**
     * Preference key of the game saved when the user leaves mid-round.
     */
    static final String SAVED_GAME = "savedGame";
    /**
     * The tutorial's first cards in dealing order: seat 0 and the robot in turn (seat 0 gets c-3
     * l-4 l-5 l-6 f-2 f-5 f-8 f-11 k-3 k-7 k-11 k-13 c-9, the robot f-4 f-6 f-7 f-10 k-4 k-8 k-9
     * k-10 l-9 l-12 l-13 c-6 c-8), the pile card, then the stock's top cards. Seat 0 melds l-4 l-5
     * l-6 and discards the 3 of clubs, the robot melds k-8 k-9 k-10, and seat 0's next turn lays
     * k-7 and k-11 off on it.
     */
    private static final String[] TUTORIAL_DEAL = {"c-3", "f-4", "l-4", "f-6", "l-5", "f-7", "l-6", "f-10", "f-2", "k-4", "f-5", "k-8", "f-8", "k-9",
            "f-11", "k-10", "k-3", "l-9", "k-7", "l-12", "k-11", "l-13", "k-13", "c-6", "c-9", "c-8", "c-12", "f-13", "c-2", "c-5"};

    private static Playing instance;
    /**
     * ScoreBoard answers through it: 112 deals the next round, 113 starts a new game after game
     * over, 114 goes back home.
     */
    public static GameMessageHandler messageHandler;

    public ArrayList<CardImage> bottomCards = new ArrayList<>(), leftCards = new ArrayList<>(), topCards = new ArrayList<>(), rightCards = new ArrayList<>();
    public ArrayList<CardImage> discardedCards = new ArrayList<>();
    public ArrayList<String> stackCardNames = new ArrayList<>();
    /**
     * The user's selected hand cards, in getCards().
     */
    public Meld selection = new Meld();
    /**
     * The cards handed to the wild-card chooser, and the last card the user tapped.
     */
    public ArrayList<CardImage> selectedCards = new ArrayList<>();
    public CardImage selectedCard;
    /**
     * Dealer's Gamblit joker card, and the card taken from the pile this turn.
     */
    public CardImage dealerJoker, takenPileCard;
    public int pileCardMeldType, cardsPerDeal, dealerSeat;
    public int cardColor = Color.GRAY;
    public boolean isJokerBlocked, isJokerSplit, isDrawAllowed, autoPlaying, isBottomTurn, isCardTakenFromPile, isCardTakenFromStack, isGameOver;
    public MeldList meldManager;
    public HandSorter cardArranger;
    public CardDealAnimator cardAnimator;
    public BasePileArranger pileAnimator;
    public DelayedHandler gameHandler;
    public NotificationBanner toaster;
    /**
     * Plays seat 0 in autoplay.
     */
    public RobotTurnPlayer botPlayer;
    public AmountDrawer amountDrawer;
    public ArrayList<ScoreCard> roundHistory;
    public View.OnClickListener cardClickListener;
    public View.OnTouchListener cardTouchListener;

    private final MeldRowManager[] seatRows = new MeldRowManager[4];
    private int[] seats;
    private int turn;
    private float speed;
    private boolean suggestionMode;
    /**
     * The pile is turned into a new stock once a round; the next empty stock ends the round.
     */
    private boolean reshuffled;
    /**
     * A game left after the user's draw resumes with that draw made.
     */
    private boolean resumedDrawn;
    private FrameLayout cardLayer;
    /**
     * Coins the last finished game won (positive) or lost (negative).
     */
    private long lastWinLoss;

    public static Playing getInstance() {
        return instance;
    }

    /**
     * {width, height} of a hand card in px, a new array on every call.
     */
    public static float[] getCardSize() {
        return new float[]{GameUtils.scaleDimension(54), GameUtils.scaleDimension(75)};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        GameUtils.currentActivity = this;
        setContentView(R.layout.activity_playing);
        autoPlaying = getIntent().getBooleanExtra("tutorial", false);
        speed = getIntent().getFloatExtra("gs", GamePreferences.getGameSpeed());
        new GameConfig(GameType.fromIndex(getIntent().getIntExtra("gt", 0)), getIntent().getLongExtra("bv", 100));
        boolean resume = getIntent().getBooleanExtra("resume", false) && getSavedGameType() != -1;
        try {
            if (resume)
                GameConfig.fromJson(new JSONObject(GamePreferences.loadStringList(SAVED_GAME).get(0)));
        } catch (JSONException e) {
            resume = false;
        }
        gameHandler = new DelayedHandler(this, "GameHandler");
        messageHandler = new GameMessageHandler(this);
        roundHistory = new ArrayList<>();
        toaster = new NotificationBanner(this, GameUtils.scaleDimension(39));
        cardLayer = findViewById(R.id.frmCards);
        cardClickListener = v -> takeFromPile((CardImage) v);
        cardTouchListener = new HandTouchListener();
        findViewById(R.id.ivStack).setOnClickListener(v -> drawFromStack());
        findViewById(R.id.frmBottomMelds).setOnClickListener(v -> layNewMeld());
        findViewById(R.id.btnSort).setOnClickListener(v -> cardArranger.toggleSortMode(bottomCards));
        // The score board as a peek during play: its continue button just closes it.
        findViewById(R.id.btnScore).setOnClickListener(v -> startActivity(new Intent(this, ScoreBoard.class).putExtra("dw", false).putExtra("cos", true).putExtra("ws", -1)));

        cardArranger = new HandSorter();
        cardArranger.setPlaying(this);
        cardAnimator = new CardDealAnimator();
        cardAnimator.setPlaying(this);
        pileAnimator = new BasePileArranger(this);

        int players = GameConfig.getInstance().getTotalPlayers();
        seats = players == 2 ? new int[]{0, 2} : players == 3 ? new int[]{0, 1, 3} : new int[]{0, 1, 2, 3};
        ArrayList<MeldRowManager> rows = new ArrayList<>();
        for (int seat : seats) {
            seatRows[seat] = new MeldRowManager(findViewById(MELD_AREA_IDS[seat]), seat);
            rows.add(seatRows[seat]);
        }
        for (int seat = 1; seat < 4; seat++) {
            if (seatRows[seat] == null) {
                findViewById(MELD_AREA_IDS[seat]).setVisibility(View.GONE);
                findViewById(POINT_IDS[seat]).setVisibility(View.GONE);
            }
        }
        findViewById(R.id.ivJokerPosition).setVisibility(GameConfig.getInstance().getGameType() == GameType.DEALERS_GAMBLIT ? View.VISIBLE : View.GONE);
        meldManager = new MeldList(rows);
        amountDrawer = new AmountDrawer(this);
        // A resumed game (the "resume" extra) is restored here instead of dealing.
        // The deal waits for the first layout, since every position is read from the views.
        if (resume)
            gameHandler.postDelayed(this::restoreGame, 100);
        else
            new RedrawScheduler(this, stackCardNames).onComplete();
    }

    /**
     * Leaving in the middle of a round saves the game for HomeScreen to resume. A robot's turn
     * holds cards in flight, so leaving then keeps the save made as the user's turn began.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!isGameOver && !autoPlaying && isBottomTurn && !bottomCards.isEmpty())
            saveGame();
    }

    @Override
    protected void onDestroy() {
        isGameOver = true;
        gameHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public ArrayList<CardImage> handOf(int seat) {
        switch (seat) {
            case 1:
                return leftCards;
            case 2:
                return topCards;
            case 3:
                return rightCards;
            default:
                return bottomCards;
        }
    }

    /**
     * The seat's meld row.
     */
    public MeldRowManager getSeatRow(int seat) {
        return seatRows[seat];
    }

    public String getPlayerName(int seat) {
        return seat == 0 ? GamePreferences.getPlayerName() : ROBOT_NAMES[seat];
    }

    public int getProfileImage(int seat) {
        return ROBOT_IMAGES[seat];
    }

    /**
     * A new card view on the table layer. From the stock it starts on the stock image.
     */
    public CardImage createCard(String name, boolean faceUp, boolean fromStack) {
        CardImage card = new CardImage(this);
        card.setValue(name);
        if (faceUp)
            card.showFace();
        else
            card.showBack();
        float[] size = getCardSize();
        cardLayer.addView(card, new FrameLayout.LayoutParams((int) size[0], (int) size[1]));
        if (fromStack) {
            int[] location = new int[2];
            findViewById(R.id.ivStack).getLocationInWindow(location);
            card.setX(location[0]);
            card.setY(location[1]);
        }
        return card;
    }

    /**
     * Deals a round from a new shuffled 54-card stock held in names (the stackCardNames list).
     */
    void dealCards(ArrayList<String> names) {
        cardLayer.removeAllViews();
        for (int seat = 0; seat < 4; seat++)
            handOf(seat).clear();
        discardedCards.clear();
        selection.getCards().clear();
        selectedCards.clear();
        for (int seat : seats) {
            for (MeldFrame frame : seatRows[seat].getFrameList())
                ((ViewGroup) frame.getParent()).removeView(frame);
            seatRows[seat].getFrameList().clear();
            seatRows[seat].reset();
        }
        findViewById(R.id.fmrMain_cardSuggestionMoreCards).setVisibility(View.GONE);
        names.clear();
        names.addAll(Arrays.asList(CardImage.CARD_NAMES));
        names.add(CardImage.JOKER_SUIT_FIRST + "-" + CardImage.JOKER_RANK);
        names.add(CardImage.JOKER_SUIT_SECOND + "-" + CardImage.JOKER_RANK);
        Collections.shuffle(names);
        if (autoPlaying) {
            names.removeAll(Arrays.asList(TUTORIAL_DEAL));
            names.addAll(0, Arrays.asList(TUTORIAL_DEAL));
        }
        selectedCard = dealerJoker = takenPileCard = null;
        pileCardMeldType = 0;
        turn = 0;
        isCardTakenFromPile = isCardTakenFromStack = isJokerSplit = isDrawAllowed = isBottomTurn = isGameOver = suggestionMode = reshuffled = false;

        GameConfig config = GameConfig.getInstance();
        cardsPerDeal = config.getPerUserCards();
        if (config.getGameType() == GameType.DEALERS_GAMBLIT) {
            // The dealer's choice of joker rule changes every round, and so does the dealer.
            config.setJokerType(GameType.JokerMode.values()[1 + roundHistory.size() % 3]);
            dealerSeat = seats[roundHistory.size() % seats.length];
            names.remove(CardImage.JOKER_SUIT_FIRST + "-" + CardImage.JOKER_RANK);
            dealerJoker = createCard(CardImage.JOKER_SUIT_FIRST + "-" + CardImage.JOKER_RANK, true, true);
            toaster.showNotification("Dealer's Gamblit: " + config.getJokerType() + " jokers");
        }
        isJokerBlocked = dealerJoker == null;
        for (int i = 0; i < cardsPerDeal; i++)
            for (int seat : seats)
                handOf(seat).add(createCard(names.remove(0), false, true));
        CardImage first = createCard(names.remove(0), true, true);
        first.prepareForPile();
        discardedCards.add(first);
        updateStackCounter();
        updateStackState();
        updateMeldValues();
        animateDeal(0);
    }

    /**
     * Robots' hands one seat after another, then the user's hand, the pile, the joker card and
     * the first turn.
     */
    private void animateDeal(final int index) {
        if (index < seats.length) {
            if (seats[index] == 0)
                animateDeal(index + 1);
            else
                cardAnimator.dealCards(seats[index], () -> animateDeal(index + 1));
            return;
        }
        cardArranger.arrangeHand(() -> pileAnimator.rearrangeCards(() -> {
            if (dealerJoker != null) {
                dealerJoker.setOnClickListener(v -> selectJokerCard());
                animateToJokerPosition(this::startTurn, dealerJoker, false);
            } else
                startTurn();
        }));
    }

    private void startTurn() {
        if (isGameOver)
            return;
        final int seat = seats[turn];
        isCardTakenFromPile = false;
        isCardTakenFromStack = resumedDrawn;
        resumedDrawn = false;
        if (seat == 0 && !autoPlaying) {
            isBottomTurn = true;
            saveGame();
            if (GamePreferences.isVibrationOn())
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
            return;
        }
        isBottomTurn = seat == 0;
        RobotTurnPlayer player = new RobotTurnPlayer(this, seat, handOf(seat), () -> endTurn(seat));
        if (seat == 0)
            botPlayer = player;
        player.play();
    }

    /**
     * An empty hand ends the round, and so does an empty stock unless the reshuffle setting can
     * turn the pile into a new stock, once a round; otherwise the next seat plays.
     */
    private void endTurn(int seat) {
        if (isGameOver)
            return;
        isBottomTurn = false;
        if (handOf(seat).isEmpty())
            endRound(ZeroCardsType.USER_CARDS_ZERO, seat);
        else if (stackCardNames.isEmpty() && (!GamePreferences.isReshuffleEnabled() || reshuffled || discardedCards.size() < 2))
            endRound(ZeroCardsType.STACK_CARDS_ZERO, seat);
        else {
            if (stackCardNames.isEmpty())
                reshufflePile();
            turn = (turn + 1) % seats.length;
            startTurn();
        }
    }

    /**
     * All pile cards but the top one are shuffled into a new stock.
     */
    private void reshufflePile() {
        reshuffled = true;
        while (discardedCards.size() > 1) {
            CardImage card = discardedCards.remove(0);
            cardLayer.removeView(card);
            stackCardNames.add(card.toString());
        }
        Collections.shuffle(stackCardNames);
        pileAnimator.rearrangeCards(null);
        updateStackCounter();
        updateStackState();
    }

    /**
     * Ends the round once: reached when a hand empties (why USER_CARDS_ZERO, seat going out) or
     * the stock runs out (STACK_CARDS_ZERO, seat that played last).
     */
    public void endRound(ZeroCardsType why, int seat) {
        if (isGameOver)
            return;
        isGameOver = true;
        isBottomTurn = false;
        GamePreferences.saveBoolean(SAVED_GAME, false);
        GameConfig config = GameConfig.getInstance();
        // Each seat scores the cards it laid and laid off, less the cards left in its hand.
        int[] points = tablePoints();
        ScoreCard score = new ScoreCard();
        for (int s : seats) {
            for (CardImage c : handOf(s))
                points[s] -= c.getRank() == CardImage.WILD_RANK ? (config.getGameType() == GameType.PERSIAN ? 20 : 15) : c.getCardPoints();
            score.setPoints(s, points[s]);
        }
        // Persian: going out earns 25, which ScoreBoard shows as the round's bonus.
        if (why == ZeroCardsType.USER_CARDS_ZERO && config.getGameType() == GameType.PERSIAN)
            score.setPoints(seat, score.getPoints(seat) + 25);
        score.setGoingOutSeat(seat);
        score.setGoingOut(why == ZeroCardsType.USER_CARDS_ZERO);
        roundHistory.add(score);

        // The game ends when a seat (with 4 players a team) reaches the winning points; Persian is
        // played over at most 3 rounds. A tie goes to the round's leader.
        int winner = -1, best = Integer.MIN_VALUE;
        for (int s : seats.length == 4 ? new int[]{0, 1} : seats) {
            int total = 0;
            for (ScoreCard round : roundHistory)
                total += round.getSeatScore(s);
            if (total > best) {
                best = total;
                winner = s;
            } else if (total == best) {
                winner = score.getLeadingSeat();
            }
        }
        // Persian: the team that goes out in the third round and wins the game scores 50 more.
        if (why == ZeroCardsType.USER_CARDS_ZERO && config.getGameType() == GameType.PERSIAN && roundHistory.size() == 3 && winner % 2 == seat % 2)
            score.setPoints(seat, score.getPoints(seat) + 50);
        final boolean gameOver = best >= config.getWinningPoints() || (config.getGameType() == GameType.PERSIAN && roundHistory.size() >= 3);
        if (gameOver && !autoPlaying) {
            boolean won = winner == 0 || (seats.length == 4 && winner == 2);
            lastWinLoss = won ? config.getStake() : -config.getStake();
            GamePreferences.setCoins(GamePreferences.getCoins() + lastWinLoss);
            amountDrawer.showFloatingAmount(findViewById(R.id.tvBottomPoints), lastWinLoss);
            recordGame(won, lastWinLoss);
        }
        final int winnerSeat = gameOver ? winner : -1;
        gameHandler.runDelayed(() -> {
            if (!isFinishing())
                startActivity(new Intent(this, ScoreBoard.class).putExtra("dw", gameOver).putExtra("cos", false).putExtra("ws", winnerSeat));
        }, 1500);
    }

    /**
     * A finished game's stats, records, level, achievements and quests; new achievements are
     * announced.
     */
    private void recordGame(boolean won, long coins) {
        int code = GameConfig.getInstance().getGameType().getCode();
        String type = UserProfile.gameTypes[code];
        UserProfile.putStatInt(type, UserProfile.GameStat.PLAYED, UserProfile.getStatValue(type, UserProfile.GameStat.PLAYED) + 1);
        AchievementManager achievements = AchievementManager.getInstance();
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> keys = new ArrayList<>();
        // The level's whole part rises every few games; each rise counts toward the level achievements.
        int level = (int) GamePreferences.getPlayerLevel();
        GamePreferences.setPlayerLevel(GamePreferences.getPlayerLevel() + (won ? 0.5f : 0.25f));
        if ((int) GamePreferences.getPlayerLevel() > level)
            keys.addAll(Arrays.asList("a10", "a12", "a13"));
        if (won) {
            UserProfile.putStatInt(type, UserProfile.GameStat.WON, UserProfile.getStatValue(type, UserProfile.GameStat.WON) + 1);
            if (coins > UserProfile.getProfileValue("biggestHandWon"))
                UserProfile.putProfileLong("biggestHandWon", coins);
            keys.addAll(Arrays.asList("a1", "a" + (2 + code), "a7", "a8", "a9"));
            if (QuestManager.getInstance().incrementProgress("q" + (1 + code)))
                titles.add("q-" + QuestManager.getInstance().getTitle("q" + (1 + code)));
        } else {
            // The wins-in-a-row achievements start over.
            for (String key : new String[]{"a7", "a8", "a9"})
                achievements.resetAchievement(key);
        }
        for (String key : keys)
            if (achievements.incrementProgress(key))
                titles.add("a-" + achievements.getTitle(key));
        if (!titles.isEmpty())
            GameUtils.showTaskCompletions(this, titles, () -> {
            });
    }

    /**
     * The mode index of the game saved mid-round, or -1 when there is none.
     */
    public static int getSavedGameType() {
        if (!GamePreferences.isFlagSet(SAVED_GAME))
            return -1;
        try {
            return new JSONObject(GamePreferences.loadStringList(SAVED_GAME).get(0)).getInt("gameType");
        } catch (JSONException e) {
            return -1;
        }
    }

    private void saveGame() {
        try {
            JSONArray rounds = new JSONArray();
            for (ScoreCard round : roundHistory)
                rounds.put(round.toJson());
            GamePreferences.saveStringList(new ArrayList<>(Arrays.asList(GameConfig.getInstance().toJson().toString(), meldManager.toJson().toString(), rounds.toString())), SAVED_GAME);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        for (int seat = 0; seat < 4; seat++)
            GamePreferences.saveCardImages(handOf(seat), SAVED_GAME + seat);
        GamePreferences.saveCardImages(discardedCards, SAVED_GAME + "pile");
        GamePreferences.saveCardImages(dealerJoker == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(dealerJoker)), SAVED_GAME + "joker");
        GamePreferences.saveStringList(stackCardNames, SAVED_GAME + "stack");
        GamePreferences.saveBoolean(SAVED_GAME + "drawn", hasDrawn());
        GamePreferences.saveBoolean(SAVED_GAME, true);
    }

    /**
     * Puts the saved game back on the table (melds, scores, hands, pile, stock); the user plays
     * first.
     */
    private void restoreGame() {
        ArrayList<String> json = GamePreferences.loadStringList(SAVED_GAME);
        try {
            MeldList.loadFromJson(meldManager, this, new JSONObject(json.get(1)), cardLayer);
            JSONArray rounds = new JSONArray(json.get(2));
            for (int i = 0; i < rounds.length(); i++)
                roundHistory.add(ScoreCard.fromJson(rounds.getJSONObject(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int seat : seats)
            for (String name : GamePreferences.loadStringList(SAVED_GAME + seat))
                handOf(seat).add(createCard(name, false, true));
        for (String name : GamePreferences.loadStringList(SAVED_GAME + "pile")) {
            CardImage card = createCard(name, true, true);
            card.prepareForPile();
            discardedCards.add(card);
        }
        stackCardNames.addAll(GamePreferences.loadStringList(SAVED_GAME + "stack"));
        for (String name : GamePreferences.loadStringList(SAVED_GAME + "joker"))
            dealerJoker = createCard(name, true, true);
        isJokerBlocked = dealerJoker == null;
        resumedDrawn = GamePreferences.isFlagSet(SAVED_GAME + "drawn");
        cardsPerDeal = GameConfig.getInstance().getPerUserCards();
        dealerSeat = seats[roundHistory.size() % seats.length];
        updateStackCounter();
        updateStackState();
        updateMeldValues();
        animateDeal(0);
    }

    private void drawFromStack() {
        if (!isBottomTurn) {
            toaster.showNotification(NOT_YOUR_TURN);
            return;
        }
        if (isCardTakenFromStack || isCardTakenFromPile || stackCardNames.isEmpty())
            return;
        SoundManager.getInstance(this).playSound(SoundManager.cardThrowSoundId);
        bottomCards.add(createCard(stackCardNames.remove(0), true, true));
        isCardTakenFromStack = true;
        takenPileCard = null;
        pileCardMeldType = 0;
        updateStackCounter();
        updateStackState();
        cardArranger.arrangeHand(null);
    }

    /**
     * Taking a pile card takes every card above it too.
     */
    private void takeFromPile(CardImage card) {
        if (!discardedCards.contains(card))
            return;
        if (!isBottomTurn) {
            toaster.showNotification(NOT_YOUR_TURN);
            return;
        }
        if (isCardTakenFromStack || isCardTakenFromPile)
            return;
        ArrayList<CardImage> taken = new ArrayList<>(discardedCards.subList(discardedCards.indexOf(card), discardedCards.size()));
        if (!canMeldPileCard(card, taken)) {
            toaster.showNotification("No meld can use this card, so it stays on the pile.");
            return;
        }
        discardedCards.removeAll(taken);
        for (CardImage c : taken)
            c.setOnClickListener(null);
        bottomCards.addAll(taken);
        isCardTakenFromPile = true;
        takenPileCard = card;
        // The user may meld the pile card in a group as well as in a run.
        pileCardMeldType = 1;
        SoundManager.getInstance(this).playSound(SoundManager.cardThrowSoundId);
        if (!discardedCards.isEmpty())
            pileAnimator.rearrangeCards(null);
        updateStackCounter();
        cardArranger.arrangeHand(null);
    }

    /**
     * The user's own checks: the pile card makes a new meld with two cards from the hand or from
     * the cards taken with it, or a meld on the table takes it as a lay-off.
     */
    private boolean canMeldPileCard(CardImage card, ArrayList<CardImage> taken) {
        ArrayList<CardImage> cards = new ArrayList<>(bottomCards);
        cards.addAll(taken);
        cards.remove(card);
        for (int i = 0; i < cards.size(); i++)
            for (int j = i + 1; j < cards.size(); j++)
                if (findNewMeld(new ArrayList<>(Arrays.asList(card, cards.get(i), cards.get(j))), new ArrayList<>()) != 0)
                    return true;
        ArrayList<CardImage> single = new ArrayList<>(Collections.singletonList(card));
        for (MeldFrame frame : meldManager.collectMelds())
            if (frame.getMeldOfCards().findMatchIndex(single, 1) != -1)
                return true;
        return false;
    }

    /**
     * While the card taken from the pile is in the user's hand, a meld or lay-off must hold it.
     */
    private boolean strandsPileCard(ArrayList<CardImage> cards) {
        if (autoPlaying || !bottomCards.contains(takenPileCard) || cards.contains(takenPileCard))
            return false;
        toaster.showNotification("Meld the card you took from the pile first.");
        return true;
    }

    private boolean hasDrawn() {
        return isCardTakenFromPile || isCardTakenFromStack;
    }

    /**
     * Dealer's Gamblit: while another seat deals a WILD or DOUBLE round, the joker card joins the
     * user's selection after the draw, so that a new meld can hold it.
     */
    private void selectJokerCard() {
        GameType.JokerMode mode = GameConfig.getInstance().getJokerType();
        if (!isBottomTurn)
            toaster.showNotification(NOT_YOUR_TURN);
        else if (hasDrawn() && !isJokerBlocked && dealerSeat != 0 && dealerJoker != null && (mode == GameType.JokerMode.WILD || mode == GameType.JokerMode.DOUBLE))
            selectCard(dealerJoker);
    }

    private void selectCard(CardImage card) {
        if (!isBottomTurn) {
            toaster.showNotification(NOT_YOUR_TURN);
            return;
        }
        if (isSuggestionOpen())
            return;
        if (selection.getCards().remove(card)) {
            card.resetState();
        } else {
            selection.getCards().add(card);
            card.setColorFilter(cardColor, PorterDuff.Mode.MULTIPLY);
            selectedCard = card;
        }
        meldManager.revalidateMelds(selection.getCards(), 1);
    }

    /**
     * A hand card let go over the pile is discarded once the card taken from the pile is melded,
     * over a meld that takes it is laid off; otherwise it goes back into the hand.
     */
    private void dropCard(CardImage card) {
        if (isBottomTurn && hasDrawn() && !isSuggestionOpen()) {
            float x = card.getX() + card.getWidth() / 2f, y = card.getY() + card.getHeight() / 2f;
            int[] pile = new int[2];
            View basePile = findViewById(R.id.ivBasePile);
            basePile.getLocationInWindow(pile);
            if (new Rect(pile[0], pile[1], pile[0] + GameUtils.scaleWidth(285) + basePile.getWidth(), pile[1] + basePile.getHeight()).contains((int) x, (int) y)) {
                if (!bottomCards.contains(takenPileCard)) {
                    discard(card);
                    return;
                }
                toaster.showNotification("Meld the card you took from the pile before you discard.");
            }
            ArrayList<CardImage> single = new ArrayList<>(Collections.singletonList(card));
            for (MeldFrame frame : meldManager.collectMelds()) {
                int code = frame.getRect().contains((int) x, (int) y) ? frame.getMeldOfCards().findMatchIndex(single, 1) : -1;
                if (code != -1) {
                    for (CardImage c : selection.getCards())
                        c.resetState();
                    selection.getCards().clear();
                    selection.getCards().add(card);
                    frame.playCardOnMeld(card, code);
                    return;
                }
            }
        } else if (!isBottomTurn) {
            toaster.showNotification(NOT_YOUR_TURN);
        }
        cardArranger.animateToPositions(null);
    }

    private void discard(CardImage card) {
        bottomCards.remove(card);
        selection.getCards().remove(card);
        card.prepareForPile();
        card.setOnTouchListener(null);
        card.setOnClickListener(cardClickListener);
        discardedCards.add(card);
        SoundManager.getInstance(this).playSound(SoundManager.cardThrowSoundId);
        refreshCards();
        pileAnimator.rearrangeCards(null);
        updateStackCounter();
        endTurn(0);
    }

    /**
     * The selection as a new meld in the user's row, if the mode's rules make it a group or run.
     */
    private void layNewMeld() {
        if (!isBottomTurn) {
            if (!autoPlaying)
                toaster.showNotification(NOT_YOUR_TURN);
            return;
        }
        if (!hasDrawn() || isSuggestionOpen() || selection.getCards().size() < 3)
            return;
        ArrayList<CardImage> meld = new ArrayList<>();
        int type = findNewMeld(selection.getCards(), meld);
        if (type == 0) {
            toaster.showNotification("These cards don't make a valid set or run.");
            return;
        }
        if (strandsPileCard(meld))
            return;
        bottomCards.removeAll(meld);
        // A meld laid with the joker card uses it up.
        if (meld.contains(dealerJoker))
            dealerJoker = null;
        refreshCards();
        layMeld(getSeatRow(0), meld, type, 0, null, () -> {
            if (bottomCards.isEmpty())
                endRound(ZeroCardsType.USER_CARDS_ZERO, 0);
        });
    }

    /**
     * The user's check on cards for a new meld: a group (type 1), else a run (type 2). Puts the
     * meld's cards into meld and returns its type, or 0 when the cards make neither.
     */
    private int findNewMeld(ArrayList<CardImage> cards, ArrayList<CardImage> meld) {
        int type = 1;
        ArrayList<CardImage> found = Meld.findSetCards(new ArrayList<>(cards));
        if (found == null || found.size() != cards.size()) {
            type = 2;
            found = Meld.findRunCards(new ArrayList<>(cards));
            // Jokers the run finder left over stand at the end of the run where they are wild.
            if (found != null && jokersAreWild()) {
                for (CardImage c : cards)
                    if (!found.contains(c) && c.getRank() == CardImage.WILD_RANK)
                        found.add(c);
            }
        }
        if (found == null || found.size() != cards.size())
            return 0;
        meld.addAll(found);
        return type;
    }

    private boolean jokersAreWild() {
        GameConfig config = GameConfig.getInstance();
        return config.getGameType() != GameType.PERSIAN && (config.getGameType() != GameType.DEALERS_GAMBLIT || config.getJokerType() == GameType.JokerMode.WILD);
    }

    /**
     * Lays one meld on the table for a seat; cb runs once its cards are in place.
     */
    public void layMeld(MeldRowManager seatRow, ArrayList<CardImage> cards, int meldType, int seat, String suitName, Callback cb) {
        new MeldFrame(seatRow, this, new MeldOfCards(cards, meldType, suitName), seat, cb);
    }

    /**
     * Lays cards (the selection when null) off onto a meld with a placement code from
     * MeldOfCards.findMatchIndex; codes 2 and 3 open the wild-card chooser.
     */
    public void addToMeld(MeldFrame frame, int placement, int seat, ArrayList<CardImage> cards) {
        if (cards == null)
            cards = selection.getCards();
        if (strandsPileCard(cards))
            return;
        if (cards.contains(dealerJoker))
            dealerJoker = null;
        if (placement == 2 || placement == 3) {
            setSuggestionMode(true);
            selectedCards.clear();
            selectedCards.addAll(cards);
        }
        meldManager.attachCards(cards, placement, frame, seat);
        if (bottomCards.isEmpty())
            endRound(ZeroCardsType.USER_CARDS_ZERO, seat);
    }

    /**
     * Re-lays the hand; unless the chooser is open, the selection, its tints and the hints go.
     */
    public void refreshCards() {
        if (!isSuggestionOpen()) {
            for (CardImage c : selection.getCards())
                c.resetState();
            selection.getCards().clear();
            meldManager.revalidateMelds(selection.getCards(), 1);
        }
        cardArranger.animateToPositions(null);
    }

    public void refreshSelection() {
        for (CardImage c : selection.getCards())
            c.setColorFilter(cardColor, PorterDuff.Mode.MULTIPLY);
        meldManager.revalidateMelds(selection.getCards(), 1);
    }

    /**
     * The hint arrows for the selection; true when some meld takes it. The mode's rules are in
     * MeldOfCards.findMatchIndex, so the three names MeldOfCards uses per mode do the same.
     */
    public boolean removeFromMelds(ArrayList<CardImage> cards) {
        return meldManager.revalidateMelds(cards, 1);
    }

    public boolean addToMelds(ArrayList<CardImage> cards) {
        return removeFromMelds(cards);
    }

    public boolean updateMeldState(ArrayList<CardImage> cards) {
        return removeFromMelds(cards);
    }

    public void setSuggestionMode(boolean suggestionMode) {
        this.suggestionMode = suggestionMode;
    }

    private boolean isSuggestionOpen() {
        return suggestionMode && findViewById(R.id.fmrMain_cardSuggestionMoreCards).getVisibility() == View.VISIBLE;
    }

    public void updateStackCounter() {
        ((TextView) findViewById(R.id.tvStackCount)).setText(String.valueOf(stackCardNames.size()));
        ((TextView) findViewById(R.id.tvPileCount)).setText(String.valueOf(discardedCards.size()));
    }

    public void updateStackState() {
        findViewById(R.id.ivStack).setVisibility(stackCardNames.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Each seat's (with 4 players each team's) points in the melds on the table, by card owner.
     */
    public void updateMeldValues() {
        int[] points = tablePoints();
        boolean teams = seats.length == 4;
        for (int seat : seats)
            ((TextView) findViewById(POINT_IDS[seat])).setText(getPlayerName(seat) + ": " + (teams ? points[seat] + points[(seat + 2) % 4] : points[seat]));
    }

    /**
     * Each seat's points in the melds on the table, by card owner.
     */
    private int[] tablePoints() {
        int[] points = new int[4];
        for (MeldFrame frame : meldManager.collectMelds()) {
            int[] meldPoints = frame.getMeldOfCards().getPoints();
            for (int i = 0; i < 4; i++)
                points[i] += meldPoints[i];
        }
        return points;
    }

    /**
     * Moves a joker to the joker position (a split joker lies beside the joker card).
     */
    public void animateToJokerPosition(final Callback cb, CardImage joker, boolean split) {
        if (split)
            isJokerSplit = true;
        int[] location = new int[2];
        findViewById(R.id.ivJokerPosition).getLocationInWindow(location);
        joker.bringToFront();
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(joker, View.X, location[0] - (split ? GameUtils.scaleDimension(12) : 0)),
                ObjectAnimator.ofFloat(joker, View.Y, location[1]),
                ObjectAnimator.ofFloat(joker, View.SCALE_X, 0.8f), ObjectAnimator.ofFloat(joker, View.SCALE_Y, 0.8f));
        set.setDuration((long) (300 * speed));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cb.onComplete();
            }
        });
        set.start();
    }

    /**
     * A tap selects a hand card; a drag drops it on the pile or a meld.
     */
    class HandTouchListener implements View.OnTouchListener {
        float downX, downY, startX, startY;
        boolean dragged;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            CardImage card = (CardImage) v;
            float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = v.getX();
                    startY = v.getY();
                    dragged = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isBottomTurn && hasDrawn() && (dragged || Math.hypot(dx, dy) > GameUtils.scaleDimension(8))) {
                        dragged = true;
                        v.bringToFront();
                        v.setX(startX + dx);
                        v.setY(startY + dy);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (dragged)
                        dropCard(card);
                    else
                        selectCard(card);
                    break;
            }
            return true;
        }
    }

    /**
     * The message handler ScoreBoard posts to.
     */
    public static class GameMessageHandler extends DelayedHandler {
        private final Playing playing;

        GameMessageHandler(Playing playing) {
            super(playing, "AudioPlayer");
            this.playing = playing;
        }

        public void dispatchGameMessage(Message msg) {
            dispatchMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 113:
                    // A new game: the last game's coins are shown, the scores start over, then a
                    // round is dealt as for 112.
                    new WinLossPopup(playing, playing.lastWinLoss > 0, playing.lastWinLoss, true);
                    playing.roundHistory.clear();
                case 112:
                    playing.dealCards(playing.stackCardNames);
                    break;
                case 114:
                    // HomeScreen shows the last game's coins (WinLossPopup) from this result.
                    playing.setResult(RESULT_OK, new Intent().putExtra("winLoss", playing.lastWinLoss));
                    playing.finish();
                    break;
            }
        }
    }
}

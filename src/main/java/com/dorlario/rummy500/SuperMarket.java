/*
 * Runs the in-game store screen, which sells coin or diamond packs through two PurchaseHelper
 * instances (one per currency) and shows them as a three-column grid. onCreate reads the intent
 * extras, creates both helpers, sizes the views and attaches the CoinAdapter, which shows a
 * spinner until both item lists exist. When a helper reports product details, loadSkuItems builds
 * that currency's ProductItem list from a bundled JSON asset and refreshes the grid. The radio
 * group switches the adapter between coins and diamonds. Purchase callbacks add the bought amount
 * to GamePreferences, and the balance label is redrawn from whichever radio button is checked.
 */
package com.dorlario.rummy500;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;

import billing.ProductItem;
import billing.PurchaseHelper;

import app.dailybonus.AlertPopupDialog;
import app.dailybonus.FreeCoinsDialog;
import app.dailybonus.FreeDiamondDialog;
import app.dailybonus.TitleImage;

import callbacks.Callback;
import callbacks.DialogCallback;

import statistics.AchievementManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utility.CompletionCallback;
import utility.GameUtils;
import utility.GamePreferences;
import utility.SoundManager;

/**
 * Listens for clicks on the close button and the special offer button; grid tiles set their own
 * listeners in CoinAdapter.
 */
public class SuperMarket extends Activity implements OnClickListener {
    /**
     * Static, so the screen that opens the store can set it beforehand; close() calls it at most
     * once and then clears it.
     */
    protected static CompletionCallback completionCallback;
    /**
     * Shared by onClick and by both tile listeners, so a tap anywhere restarts the debounce window
     * for every other button.
     */
    private long lastClickTime = 0;
    /**
     * Read from the "pfp" extra; when true, onResume does not resume the background music.
     */
    private boolean fromProfile;
    /**
     * Read from the coin-store extra; picks the radio button and adapter mode the screen opens
     * with.
     */
    private boolean coinMarket;
    /**
     * Read from the show-ad-on-return extra; when true, onCreate sets HomeScreen.showAdOnResume
     * and preloads an ad.
     */
    private boolean showAd;
    private PurchaseHelper coinPurchaseHelper, diamondPurchaseHelper;
    private RecyclerView recyclerView;

    /**
     * Both lists stay null until loadSkuItems fills them, and CoinAdapter shows only the loading
     * spinner until both are non-null.
     */
    private ArrayList<ProductItem> coinItems, diamondItems;
    /**
     * Set only by loadSkuItems when the store's last product is the special offer; onClick checks
     * it for null before buying.
     */
    private ProductItem specialOffer = null;
    /**
     * Turns the JSON "chips" text into a number by dropping the commas, so "1,000,000" becomes
     * 1000000. The labels "Remove Ads" and "Watch" (in any letter case) give 0, and any other
     * non-numeric text throws NumberFormatException.
     */
    private long parseChips(String chips) {
        if (chips.equalsIgnoreCase("Remove Ads") || chips.equalsIgnoreCase("Watch")) {
            return 0;
        }
        return Long.parseLong(chips.replace(",", ""));
    }


    /**
     * Puts the window into sticky immersive full screen on API 19 and later, and reapplies it
     * whenever the status bar comes back.
     */
    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            final View decorView = getWindow().getDecorView();

            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                @Override
                public void onSystemUiVisibilityChange(int visibility) {

                    // The flags are set again only when FULLSCREEN has been cleared, for example
                    // after the user swipes the bars in, so the listener does not loop on its own
                    // change.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {

                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide
                                // navigation
                                // bar
                                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
            });
            // On API 28 and later the layout is kept out of any display cutout area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }
        }
    }

    /**
     * The layout checks rb_1 by default; for the diamond store rb_2 is checked before the listener
     * is attached, so that first check does not trigger a refresh or a click sound.
     */
    private void setupSelectionGroup() {
        if (!coinMarket) {
            ((RadioButton) findViewById(R.id.rb_2)).setChecked(true);
        }
        ((RadioGroup) findViewById(R.id.rg_selection)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("ResourceType")
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
                // Each branch switches the adapter mode first, then redraws the tiles, then swaps
                // the balance label and its background, so the grid and the label show the same
                // currency.
                if (checkedId == R.id.rb_1) {
                    if (recyclerView != null && recyclerView.getAdapter() != null) {
                        ((CoinAdapter) recyclerView.getAdapter()).setCoinMode(true);
                        refreshList();
                        updateCoinDisplay(true);
                    }
                } else if (checkedId == R.id.rb_2) {
                    if (recyclerView != null && recyclerView.getAdapter() != null) {
                        ((CoinAdapter) recyclerView.getAdapter()).setCoinMode(false);
                        refreshList();
                        updateCoinDisplay(false);
                    }
                }
            }
        });
    }


    /**
     * Must run after setupPurchaseHelpers: CoinAdapter.getItemCount returns 0 while either helper
     * is null.
     */
    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.mRecyclerView);
        ((FrameLayout.LayoutParams) recyclerView.getLayoutParams()).setMargins(GameUtils.scaleDimension(3), GameUtils.scaleDimension(1), GameUtils.scaleDimension(3), 0);
        // Vertical grid with three columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        // The adapter starts in the currency chosen by the intent extra, matching the radio button
        // set later in setupSelectionGroup.
        recyclerView.setAdapter(new CoinAdapter(coinMarket));

        findViewById(R.id.btnClose).setOnClickListener(this);
        findViewById(R.id.tv_special_offer_value).setOnClickListener(this);

    }

    /**
     * Fills coinItems or diamondItems one second later on the main looper, so it can be called
     * from a billing callback. Entry i of the JSON asset, product id i and SKU i are joined by
     * position only, so all three must be listed in the same order. The JSON needs at least as
     * many entries as there are product ids; a tile without SKU keeps the JSON price.
     */
    private void loadSkuItems(final List<ProductDetails> skuDetailsList, final Boolean isCoinMarket) {
        // Both helpers call back here, and each run rebuilds only its own list, so the two lists
        // fill independently.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the work if the screen closed during the one-second delay.
                if (isFinishing()) return;
                if (isCoinMarket) {
                    try {
                        JSONArray jsonArray = new JSONArray(loadJson(true));
                        // With no product details, every tile still gets its product id, amount
                        // and image from the JSON, but its details are null, so tapping its price
                        // shows the SomethingWrong toast.
                        boolean emptyItems = (skuDetailsList == null || skuDetailsList.size() <= 0);
                        coinItems = new ArrayList<>();
                        for (int i = 0; i < coinPurchaseHelper.coinProductIds.length; i++) {
                            JSONObject productDetail = jsonArray.getJSONObject(i);
                            // Position i gets SKU i only when the returned list is long enough;
                            // for example, with 6 product ids and 4 details, tiles 4 and 5 get
                            // null.
                            ProductDetails details = emptyItems || i >= skuDetailsList.size() ? null : skuDetailsList.get(i);
                            coinItems.add(new ProductItem(coinPurchaseHelper.coinProductIds[i], parseChips(productDetail.getString("chips")), details == null ? productDetail.getString("price") : details.getOneTimePurchaseOfferDetails().getFormattedPrice(),
                                    getResources().getIdentifier(productDetail.getString("coinstackimage"), "drawable", getPackageName()), details));
                        }
                        // The special offer is created only when the last SKU's product id is
                        // "rummy500specialoffer". It reuses the last coin product id with a fixed
                        // amount of 2500000, and until it exists the offer button shows the
                        // SomethingWrong toast.
                        if (!emptyItems) {
                            // The last product of the store is the special offer
                            if (skuDetailsList.get(skuDetailsList.size() - 1).getProductId().equals("rummy500specialoffer")) {
                                specialOffer = new ProductItem(coinPurchaseHelper.coinProductIds[coinPurchaseHelper.coinProductIds.length - 1], 2500000, skuDetailsList.get(skuDetailsList.size() - 1).getOneTimePurchaseOfferDetails().getFormattedPrice(), 0, skuDetailsList.get(skuDetailsList.size() - 1));
                                ((TextView) findViewById(R.id.tv_special_offer_value)).setText(specialOffer.getToken());
                            }
                        }
                        // Called after both the coin list and the special offer are set, so the
                        // grid redraws once with the final data.
                        refreshList();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SuperMarket.this, " " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        JSONArray jsonArray = new JSONArray(loadJson(false));
                        boolean emptyItems = (skuDetailsList == null || skuDetailsList.size() <= 0);
                        diamondItems = new ArrayList<>();
                        for (int i = 0; i < diamondPurchaseHelper.diamondProductIds.length; i++) {
                            JSONObject productDetail = jsonArray.getJSONObject(i);
                            ProductDetails details = emptyItems || i >= skuDetailsList.size() ? null : skuDetailsList.get(i);
                            diamondItems.add(new ProductItem(diamondPurchaseHelper.diamondProductIds[i], parseChips(productDetail.getString("chips")), details == null ? productDetail.getString("price") : details.getOneTimePurchaseOfferDetails().getFormattedPrice(),
                                    getResources().getIdentifier(productDetail.getString("coinstackimage"), "drawable", getPackageName()), details));
                        }
                        refreshList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SuperMarket.this, " " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, 1000);
    }

    /**
     * Sizes every fixed view from one scaled height and a fixed aspect ratio, using integer
     * division. For example, if scaleDimension(27) gave 54, the coin frame would be 236 wide with
     * a 50 left margin and a 30 top margin.
     */
    private void applyLayoutSizes() {
        FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) findViewById(R.id.frm_coinValue).getLayoutParams());
        layoutParams.height = GameUtils.scaleDimension(27);
        // 118:27 is the width-to-height ratio of the balance frame; the margins scale by the same
        // height.
        layoutParams.width = layoutParams.height * 118 / 27;
        layoutParams.leftMargin = layoutParams.height * 25 / 27;
        layoutParams.topMargin = layoutParams.height * 15 / 27;

        TextView textView = findViewById(R.id.tvUserCoin);
        textView.setPadding(GameUtils.scaleWidth(30), 0, GameUtils.scaleWidth(10), 0);
        ((AutofitTextView) textView).getAutofitHelper().setMaxTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));

        textView.setTypeface(GamePreferences.typeface);


        layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.btnClose).getLayoutParams();
        layoutParams.height = GameUtils.scaleDimension(40);
        layoutParams.width = layoutParams.height * 56 / 40;

        LinearLayout.LayoutParams layoutParamsLin = (LinearLayout.LayoutParams) findViewById(R.id.frm_center).getLayoutParams();
        layoutParamsLin.height = GameUtils.scaleDimension(300);
        layoutParamsLin.width = layoutParamsLin.height * 445 / 300;
        layoutParamsLin.rightMargin = layoutParamsLin.height * 10 / 300;

        findViewById(R.id.frm_center_bg).setPadding(0, GameUtils.scaleDimension(20), 0, 0);

        ((FrameLayout.LayoutParams) findViewById(R.id.rg_selection).getLayoutParams()).height = GameUtils.scaleDimension(35);
        textView = findViewById(R.id.rb_1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(20));
        textView.setTypeface(GamePreferences.typeface);
        textView = findViewById(R.id.rb_2);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(20));
        textView.setTypeface(GamePreferences.typeface);

        textView = findViewById(R.id.tv_special_offer_value);
        layoutParams = ((FrameLayout.LayoutParams) textView.getLayoutParams());
        layoutParams.height = GameUtils.scaleDimension(37);
        layoutParams.width = layoutParams.height * 112 / 37;
        layoutParams.bottomMargin = layoutParams.height * 15 / 37;
        textView.setPadding(GameUtils.scaleWidth(15), 0, GameUtils.scaleWidth(15), 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(16));
        textView.setTypeface(GamePreferences.typeface);

        layoutParamsLin = (LinearLayout.LayoutParams) findViewById(R.id.lin_special_offer).getLayoutParams();
        layoutParamsLin.height = GameUtils.scaleDimension(300);
        layoutParamsLin.width = layoutParamsLin.height * 194 / 300;

    }

    /**
     * Sets the balance text and its background to coins or diamonds; the callers pass in rb_1's
     * checked state or the currency they just switched to.
     */
    private void updateCoinDisplay(boolean isCoinMode) {
        if (isCoinMode) {
            ((TextView) findViewById(R.id.tvUserCoin)).setText(GameUtils.formatCompactNumber(true, GamePreferences.getCoins()));
            findViewById(R.id.frm_coinValue).setBackgroundResource(R.drawable.bg_coin_store);
        } else {
            ((TextView) findViewById(R.id.tvUserCoin)).setText(GameUtils.formatCompactNumber(true, GamePreferences.getDiamonds()));
            findViewById(R.id.frm_coinValue).setBackgroundResource(R.drawable.bg_diamond_store);
        }
    }

    /**
     * Creates and starts one billing helper per currency. Only the coin helper handles the
     * remove-ads product and the special offer, and each helper passes its product details to
     * loadSkuItems with its own currency flag.
     */
    private void setupPurchaseHelpers() {

        coinPurchaseHelper = new PurchaseHelper() {
            @Override
            public void onRemoveAdsPurchased() {
                Log.d("__PurchaseHelper__", "onPurchasesAlreadyOwned(SuperMarket): ");
                GamePreferences.setRated(true);
                ArrayList<String> achievementTitles = new ArrayList<>();
                // The achievement popup appears only when incrementProgress returns true, and its
                // callback redraws the balance once the popup is done.
                if (AchievementManager.getInstance().incrementProgress("a16")) {
                    achievementTitles.add("a-" + AchievementManager.getInstance().getTitle("a16"));
                    GameUtils.showTaskCompletions(SuperMarket.this, achievementTitles, new Callback() {
                        @Override
                        public void onComplete() {
                            updateCoinDisplay(coinMarket);
                        }
                    });
                }
                showResultDialog(TitleImage.ENJOY, getString(R.string._TextAddRemovedsuccessfully));
            }

            @Override
            public void onPurchaseFailed() {
                Log.d("__PurchaseHelper__", "onPurchasesCanceled(SuperMarket): ");
                showResultDialog(TitleImage.ALERT, getString(R.string._TextUnableToPurchase));
            }

            @Override
            public void grantPurchasedItems(final ProductItem productItem, int count) {
                Log.d("__PurchaseHelper__", "onPurchasesUpdated(SuperMarket): ");
                boolean isSpecialOffer = productItem.getProductId().equals("rummy500specialoffer");
                // Coins added are getPurchaseTime() times count. For example, a value of 50000
                // with count 2 adds 100000 coins.
                GamePreferences.setCoins(GamePreferences.getCoins() + productItem.getPurchaseTime() * count);
                if (isSpecialOffer) {
                    GamePreferences.setRated(true);
                    // The special offer also adds 25 diamonds per unit bought, so count 2 adds 50
                    // diamonds.
                    GamePreferences.setDiamonds(GamePreferences.getDiamonds() + (count * 25));
                }

                refreshCoinDisplay();
                if (isSpecialOffer) {
                    showResultDialog(TitleImage.ALERT, GameUtils.formatCompactNumber(false, productItem.getPurchaseTime() * count) + " COINS AND " + (count * 25) + " DIAMONDS ADDED IN YOUR ACCOUNT.");
                } else {
                    showResultDialog(TitleImage.CONGRATS, getString(R.string._TextCongratulations) + " " + GameUtils.formatCompactNumber(false, productItem.getPurchaseTime() * count) + " COINS ADDED IN YOUR ACCOUNT.");
                }
            }

            @Override
            public void onSkuDetailsReceived(List<ProductDetails> skuDetailsList) {
                Log.d("__PurchaseHelper__", "onSkuDetailsResponse(SuperMarket): " + skuDetailsList);
                loadSkuItems(skuDetailsList, true);
            }
        };
        // The boolean passed here matches the one given to loadSkuItems in this helper's
        // onSkuDetailsReceived, so coin details build the coin list.
        coinPurchaseHelper.initPurchase(this, true);

        diamondPurchaseHelper = new PurchaseHelper() {
            @Override
            public void onPurchaseFailed() {
                Log.d("__PurchaseHelper__", "onPurchasesCanceled(SuperMarket): ");
                showResultDialog(TitleImage.ALERT, getString(R.string._TextUnableToPurchase));
            }

            @Override
            public void grantPurchasedItems(final ProductItem productItem, int count) {
                Log.d("__PurchaseHelper__", "onPurchasesUpdated(SuperMarket): ");
                // The new total is cast to int before it is stored.
                GamePreferences.setDiamonds((int) (GamePreferences.getDiamonds() + productItem.getPurchaseTime() * count));
                refreshCoinDisplay();
                showResultDialog(TitleImage.CONGRATS, getString(R.string._TextCongratulations) + " " + GameUtils.formatCompactNumber(false, productItem.getPurchaseTime() * count) + " DIAMONDS ADDED IN YOUR ACCOUNT.");
            }

            @Override
            public void onSkuDetailsReceived(List<ProductDetails> skuDetailsList) {
                Log.d("__PurchaseHelper__", "onSkuDetailsResponse(SuperMarket): ");
                loadSkuItems(skuDetailsList, false);
            }

        };
        diamondPurchaseHelper.initPurchase(this, false);
    }

    /**
     * Posts to the UI thread because it is also reached from billing and dialog callbacks; it does
     * nothing if the adapter is not attached yet.
     */
    private void refreshList() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (recyclerView != null && recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Builds the result popup on the UI thread, because purchase callbacks can arrive on other
     * threads.
     */
    private void showResultDialog(TitleImage titleImage, String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertPopupDialog alertPopupDialog = new AlertPopupDialog(SuperMarket.this);
                alertPopupDialog.setTitleImage(titleImage.getResId());
                alertPopupDialog.setMessage(message);
                alertPopupDialog.setLeftButton("OK", R.drawable.btn_okk, new DialogCallback() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // Pressing OK clears the pending return-to-home ad and redraws the balance
                        // before closing the dialog.
                        HomeScreen.showAdOnResume = false;
                        refreshCurrencyView();
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Redraws the balance on the UI thread, going through setCurrencyMode and then
     * refreshCurrencyView.
     */
    private void refreshCoinDisplay() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                setCurrencyMode(coinMarket);
            }
        });
    }

    /**
     * Reads assets/json/coinmarket.json or diamondmarket.json into a String as UTF-8, or returns
     * null if the asset cannot be opened or read.
     */
    public String loadJson(boolean isCoin) {
        String filename;
        if (isCoin) {
            filename = "coinmarket";
        } else {
            filename = "diamondmarket";
        }
        String json = null;
        try {
            // The buffer is sized from available(), and the whole asset is read with a single
            // read() call.
            InputStream is = getAssets().open("json/" + filename + ".json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transparent theme is applied only on API 26, and before super.onCreate, so that it
        // is in place when the window is set up.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            getTheme().applyStyle(R.style.Theme_Transparent11, true);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_super_market);

        hideSystemUi();

        // All three extras default to false when absent, which opens the diamond store with no ad
        // on return.
        fromProfile = getIntent().getBooleanExtra("pfp", false);
        coinMarket = getIntent().getBooleanExtra(GameUtils.coinStoreExtra, false);
        showAd = getIntent().getBooleanExtra(GameUtils.showAdOnReturnExtra, false);
        // The flag is cleared again if a purchase result dialog is dismissed with OK.
        if (showAd) {
            HomeScreen.showAdOnResume = true;
            GameUtils.getInstance().adManager.loadAd();
        }
        if (coinMarket) {
            ((TextView) findViewById(R.id.tvUserCoin)).setText(GameUtils.formatCompactNumber(true, GamePreferences.getCoins()));
            findViewById(R.id.frm_coinValue).setBackgroundResource(R.drawable.bg_coin_store);
        } else {
            ((TextView) findViewById(R.id.tvUserCoin)).setText(GameUtils.formatCompactNumber(true, GamePreferences.getDiamonds()));
            findViewById(R.id.frm_coinValue).setBackgroundResource(R.drawable.bg_diamond_store);
        }


        // The order matters: the helpers must exist before the adapter is attached (getItemCount
        // checks them), and the views must be sized before the grid is laid out.
        setupPurchaseHelpers();
        applyLayoutSizes();
        setupRecyclerView();
        // Redraws the balance from rb_1, which the next call can still switch to rb_2 for the
        // diamond store; setCurrencyMode redraws it once more afterwards.
        refreshCoinDisplay();

        setupSelectionGroup();
        setCurrencyMode(coinMarket);
    }


    @Override
    protected void onDestroy() {
        // The watch-ad countdowns and both billing clients end with the screen, however it closes.
        for (int i = 0; recyclerView != null && i < recyclerView.getChildCount(); i++) {
            CoinAdapter.ItemViewHolder holder = (CoinAdapter.ItemViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder.countDownTimer != null) holder.countDownTimer.cancel();
        }
        if (coinPurchaseHelper != null) coinPurchaseHelper.destroyBillingClient();
        if (diamondPurchaseHelper != null) diamondPurchaseHelper.destroyBillingClient();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Music pauses on every pause, but onResume restarts it only when the store was not opened
        // from the profile.
        SoundManager.pauseBackgroundMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!fromProfile) {
            SoundManager.resumeBackgroundMusic();
        }
        // The radio state is read again here in case a purchase or reward changed the balance
        // while the screen was paused.
        updateCoinDisplay(((RadioButton) findViewById(R.id.rb_1)).isChecked());
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Focus comes back after dialogs and the billing sheet close, so immersive mode is
        // restored here as well as through the visibility listener.
        if (Build.VERSION.SDK_INT >= 19 && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide
                    // navigation
                    // bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        updateCoinDisplay(((RadioButton) findViewById(R.id.rb_1)).isChecked());
    }


    /**
     * The parameter is not read; the currency shown comes from rb_1 inside refreshCurrencyView.
     */
    private void setCurrencyMode(boolean coin) {
        refreshCurrencyView();
    }

    /**
     * The back key does nothing, because super is not called; the close button is the way out of
     * this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Calls the static callback once and clears it, finishes with a slide-out animation, and
     * releases both billing clients. Each helper is set to null so that onDestroy does not release
     * it a second time.
     */
    public void close() {
        if (completionCallback != null)
            completionCallback.onComplete();
        completionCallback = null;
        finish();
        overridePendingTransition(0, R.anim.intoright);
        if (coinPurchaseHelper != null) {
            coinPurchaseHelper.destroyBillingClient();
            coinPurchaseHelper = null;
        }
        if (diamondPurchaseHelper != null) {
            diamondPurchaseHelper.destroyBillingClient();
            diamondPurchaseHelper = null;
        }
    }


    /**
     * Does nothing once the screen is finishing; otherwise it shows coins when rb_1 is checked and
     * diamonds when it is not.
     */
    public void refreshCurrencyView() {
        if (isFinishing()) return;
        updateCoinDisplay(((RadioButton) findViewById(R.id.rb_1)).isChecked());
    }

    @Override
    public void onClick(View v) {
        // Ignores taps that come less than 600 ms after the last accepted tap anywhere on this
        // screen; elapsedRealtime is used so that clock changes do not matter.
        if (SystemClock.elapsedRealtime() - lastClickTime < 600) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        SoundManager.getInstance(this).playSound(SoundManager.buttonClickSoundId);
        if (v.getId() == R.id.btnClose) {
            close();
        } else if (v.getId() == R.id.tv_special_offer_value) {
            // The connectivity check comes first, so when offline a missing offer shows the
            // connectivity toast instead of the SomethingWrong toast.
            if (!GamePreferences.isNetworkConnected(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), "Cross check your internet connectivity and try again.", Toast.LENGTH_LONG).show();
                return;
            } else if (specialOffer == null || specialOffer.getDetails() == null) {
                Toast.makeText(getApplicationContext(), getString(R.string.SomethingWrong), Toast.LENGTH_LONG).show();
            } else {
                coinPurchaseHelper.startPurchase(specialOffer);
            }
        }
    }

    /**
     * Binds each grid tile to coinItems or diamondItems, depending on coinMode. It shows a loading
     * state until both lists exist, and treats slot 5 as the watch-ad reward and slot 4 in the
     * coin store as the remove-ads item.
     */
    private class CoinAdapter extends RecyclerView.Adapter<CoinAdapter.ItemViewHolder> {
        FrameLayout.LayoutParams layoutParams;
        /**
         * Changed by the radio group through setCoinMode; getItem and the purchase target both
         * follow it.
         */
        private boolean coinMode;

        public CoinAdapter(boolean coinMode) {
            this.coinMode = coinMode;
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup container, int position) {
            return new ItemViewHolder(LayoutInflater.from(container.getContext()).inflate(R.layout.item_coinmarket, container, false));
        }

        /**
         * Starts a countdown on the tile until the next free reward. The remaining time is the
         * reward interval minus the time since the stored reward time; for example, a reward
         * stored 4 minutes ago with a 10 minute interval starts at about "06 : 00".
         */
        private void startCountdown(final ItemViewHolder item, final boolean coin) {
            final TextView tvTimer = item.timerText;
            item.timerText.setText("");
            // This value is the elapsed time since the stored reward time. When the stored time is
            // 0, it equals the current epoch time, so the remaining time is negative and the timer
            // finishes at once, showing "WATCH AD".
            long lastTime = System.currentTimeMillis() - (coin ? GamePreferences.getRewardTime() : GamePreferences.getDiamondRewardTime());
            long remainingTime = (coin ? GameUtils.coinRewardIntervalMs : GameUtils.diamondRewardIntervalMs) - lastTime;

            // The earlier timer is cancelled first so that a rebound tile never has two timers
            // writing to the same text view.
            if (item.countDownTimer != null) item.countDownTimer.cancel();

            item.countDownTimer = new CountDownTimer(remainingTime, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Only minutes and seconds are shown; minutes are taken mod 60, so any whole
                    // hours left are dropped from the label.
                    int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                    int seconds = (int) ((millisUntilFinished / 1000) % 60);
                    tvTimer.setText(String.format("%02d : %02d", minutes, seconds));
                }

                // Resetting the stored time to 0 is what lets handleWatchAd open the reward dialog
                // again.
                public void onFinish() {
                    tvTimer.setText("WATCH AD");
                    if (coin) {
                        GamePreferences.setRewardTime(0);
                    } else {
                        GamePreferences.setDiamondRewardTime(0);
                    }
                }
            }.start();
        }

        public void setCoinMode(boolean coinMode) {
            this.coinMode = coinMode;
        }

        @Override
        public int getItemCount() {
            // Returns 0 while the screen is finishing or either helper is null. The count comes
            // from the coin product ids in both modes.
            if (isFinishing() || coinPurchaseHelper == null || diamondPurchaseHelper == null) return 0;
            return coinPurchaseHelper.coinProductIds.length;
        }

        /**
         * Each position gets its own view type, so a holder is reused only for the same slot, and
         * slot-specific views never cross to other slots.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }


        @Override
        @SuppressLint({"ResourceType", "SetTextI18n"})
        public void onBindViewHolder(@NonNull final ItemViewHolder holder, final int position) {
            // Every bind re-sizes the tile from a 100-unit scaled height at a 133:100
            // width-to-height ratio, using the adapter's shared layoutParams field.
            layoutParams = (FrameLayout.LayoutParams) holder.itemLayout.getLayoutParams();
            layoutParams.height = GameUtils.scaleDimension(100);
            layoutParams.width = layoutParams.height * 133 / 100;
            holder.priceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
            holder.priceText.setTypeface(GamePreferences.typeface);
            holder.chipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
            holder.chipsText.setTypeface(GamePreferences.typeface);

            holder.timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
            holder.timerText.setTypeface(GamePreferences.typeface);

            layoutParams = (FrameLayout.LayoutParams) holder.progressBar.getLayoutParams();
            layoutParams.height = layoutParams.width = GameUtils.scaleDimension(30);

            // Both lists must exist before any tile is shown, because the radio group can switch
            // to the other currency at any time; until then, the tiles are hidden and only the
            // screen-wide spinner is visible.
            if (diamondItems == null || coinItems == null) {
                holder.itemLayout.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                findViewById(R.id.mProgressbar).setVisibility(View.VISIBLE);
            } else {
                holder.itemLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                findViewById(R.id.mProgressbar).setVisibility(View.GONE);
                holder.chipsText.setText(GameUtils.formatCompactNumber(true, getItem(position).getPurchaseTime()) + " ");
                holder.priceText.setText(getItem(position).getToken());

                // Slot 5 is the free reward earned by watching an ad
                if (position == 5) {
                    // getQuantity() is used as the tile background resource. The price is hidden
                    // and the timer is shown, and the countdown follows the current coinMode.
                    holder.itemLayout.setBackgroundResource(getItem(position).getQuantity());
                    holder.priceText.setVisibility(View.GONE);
                    holder.timerText.setVisibility(View.VISIBLE);
                    holder.chipsText.setVisibility(View.INVISIBLE);
                    startCountdown(holder, coinMode);
                } else if (coinMode && position == 4) {
                    holder.itemLayout.setBackgroundResource(getItem(position).getQuantity());
                    holder.priceText.setVisibility(View.VISIBLE);
                    holder.chipsText.setVisibility(View.VISIBLE);
                    holder.timerText.setVisibility(View.GONE);
                    holder.chipsText.setText("Remove Ads");
                } else {
                    holder.itemLayout.setBackgroundResource(getItem(position).getQuantity());
                    holder.priceText.setVisibility(View.VISIBLE);
                    holder.chipsText.setVisibility(View.VISIBLE);
                    holder.timerText.setVisibility(View.GONE);
                }

                // Tapping the price label starts a purchase, with the same 600 ms debounce as
                // onClick. It checks connectivity first and then whether the product details
                // exist.
                holder.priceText.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - lastClickTime <600) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        SoundManager.getInstance(SuperMarket.this).playSound(SoundManager.buttonClickSoundId);
                        if (!GamePreferences.isNetworkConnected(SuperMarket.this)) {
                            Toast.makeText(SuperMarket.this, "" + getString(R.string._TextCrosscheckConnectivity), Toast.LENGTH_SHORT).show();
                        } else {
                            // A tile built from the JSON alone has no details, so no purchase flow
                            // is started for it.
                            if (getItem(position).getDetails() == null) {
                                Toast.makeText(SuperMarket.this, "" + getString(R.string.SomethingWrong), Toast.LENGTH_SHORT).show();
                            } else {
                                if (coinMode)
                                    coinPurchaseHelper.startPurchase(getItem(position));
                                else diamondPurchaseHelper.startPurchase(getItem(position));

                            }
                        }
                    }
                });

                // Tapping the rest of the tile uses an 800 ms window. Slot 5 opens the free-reward
                // flow; other slots go to startPurchase without the connectivity and details
                // checks that the price label makes.
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The check uses > 800, while the other handlers require at least 600 ms,
                        // so a tile tap needs a longer gap after any earlier tap.
                        if (SystemClock.elapsedRealtime() - lastClickTime > 800) {
                            lastClickTime = SystemClock.elapsedRealtime();
                            SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
                            if (position == 5) {
                                handleWatchAd(coinMode);
                                return;
                            }
                            if (coinMode)
                                coinPurchaseHelper.startPurchase(getItem(position));
                            else diamondPurchaseHelper.startPurchase(getItem(position));
                        }
                    }
                });
            }
        }

        /**
         * Opens the free coin or free diamond dialog only when online and when the stored reward
         * time for that currency is 0, which the countdown's onFinish sets. Otherwise it shows a
         * toast and returns.
         */
        void handleWatchAd(boolean forCoin) {
            if (!GamePreferences.isNetworkConnected(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), "Cross check your internet connectivity", Toast.LENGTH_LONG).show();
                return;
            }
            if (forCoin) {
                // A non-zero stored time means the timer has not finished yet, so the coin reward
                // stays locked.
                if (GamePreferences.getRewardTime() != 0) {
                    Toast.makeText(SuperMarket.this, getResources().getString(R.string.txt_Coinsunlockedshortly), Toast.LENGTH_SHORT).show();
                    return;
                }
                new FreeCoinsDialog(SuperMarket.this, new Callback() {
                    @Override
                    public void onComplete() {
                        refreshList();
                        updateCoinDisplay(true);
                    }
                });
            } else {
                // The diamond reward is locked in the same way, through its own stored time.
                if (GamePreferences.getDiamondRewardTime() != 0) {
                    Toast.makeText(SuperMarket.this, getResources().getString(R.string.txt_Diamunlockedshortly), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The complete listener only redraws the balance; the grid redraws in the dismiss
                // listener, which restarts the slot 5 countdown with the new stored time.
                FreeDiamondDialog diamondDialog = new FreeDiamondDialog(SuperMarket.this);
                diamondDialog.setCompleteListener(new Callback() {
                    @Override
                    public void onComplete() {
                        updateCoinDisplay(false);
                    }
                });
                diamondDialog.setDismissListener(new Callback() {
                    @Override
                    public void onComplete() {
                        refreshList();
                        updateCoinDisplay(false);
                    }
                });
            }
        }

        /**
         * Picks from the list for the current mode; callers reach it only after onBindViewHolder
         * has seen both lists as non-null.
         */
        public ProductItem getItem(int position) {
            if (coinMode) return coinItems.get(position);
            return diamondItems.get(position);
        }

        /**
         * Holds the tile's views and its countdown, which onDestroy cancels for each attached
         * tile.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            LinearLayout itemLayout;
            TextView chipsText, priceText, timerText;
            ProgressBar progressBar;
            /**
             * Null until the first startCountdown call; only slot 5 tiles ever start one.
             */
            CountDownTimer countDownTimer;

            public ItemViewHolder(View itemView) {
                super(itemView);
                LinearLayout parent = itemView.findViewById(R.id.frmChipsText);
                itemLayout = itemView.findViewById(R.id.frmmainouter);
                chipsText = itemView.findViewById(R.id.tvChipsText);
                progressBar = itemView.findViewById(R.id.progressBar);
                priceText = itemView.findViewById(R.id.tv_PriceText);
                timerText = itemView.findViewById(R.id.tv_Timmer);
            }
        }
    }
}

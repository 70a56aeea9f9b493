/*
 * Shows a grid of three joker packs that the player can buy with coins. onCreate builds one list
 * entry per pack, and the adapter draws each cell from the parallel price, count and image arrays
 * at that cell's position. Tapping a cell either moves coins into extra jokers in GamePreferences
 * and shows a congratulations popup, or offers to open the coin store when the balance is too low.
 * setupLayout sizes the frame, title, grid and exit button from GameUtils scaling, and the
 * immersive flags are set and restored as on the other screens.
 */
package com.dorlario.rummy500;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callbacks.DialogCallback;

import java.util.ArrayList;

import app.dailybonus.AlertPopupDialog;
import app.dailybonus.TitleImage;

import utility.GamePreferences;
import utility.GameUtils;
import utility.SoundManager;

public class JokerMarket extends Activity {
    /**
     * price, count and jokerImages are parallel arrays indexed by grid position 0 to 2. They must
     * stay the same length as the loop count in onCreate.
     */
    long[] price = {15000, 60000, 100000};
    int[] count = {5, 25, 50};
    int[] jokerImages = {R.drawable.joker1, R.drawable.joker2, R.drawable.joker3};
    GridView gridView;

    /**
     * Sizes come from GameUtils.scaleDimension with fixed ratios. The exit listener is also
     * attached here.
     */
    private void setupLayout() {
        FrameLayout.LayoutParams backgroundLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.frmBackGround).getLayoutParams();
        backgroundLayoutParams.height = GameUtils.scaleDimension(256);
        // Keeps a 400:256 ratio. For example, a height of 512 gives a width of 800.
        backgroundLayoutParams.width = (backgroundLayoutParams.height * 400) / 256;
        FrameLayout.LayoutParams titleLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.ivTitle_moreGame).getLayoutParams();
        titleLayoutParams.height = GameUtils.scaleDimension(20);
        
        // The top margin is 8/20 of the title height, so a height of 40 gives 16.
        titleLayoutParams.topMargin = (titleLayoutParams.height * 8 / 20);
        FrameLayout.LayoutParams gridContainerLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.frm_moreGame_grid_container).getLayoutParams();
        gridContainerLayoutParams.height = GameUtils.scaleDimension(160);
        gridContainerLayoutParams.width = (gridContainerLayoutParams.height * 350) / 160;
        // Width uses 350:160 and the top margin is 15/160 of the height, so a height of 320 gives
        // a width of 700 and a margin of 30.
        gridContainerLayoutParams.topMargin = (gridContainerLayoutParams.height * 15) / 160;
        Button exitButton = findViewById(R.id.btn_EXIT);
        FrameLayout.LayoutParams exitButtonLayoutParams = (FrameLayout.LayoutParams) exitButton.getLayoutParams();
        exitButtonLayoutParams.height = GameUtils.scaleDimension(50);
        exitButtonLayoutParams.width = exitButtonLayoutParams.height;
        // This margin uses scaleWidth, while the other sizes here use scaleDimension.
        exitButtonLayoutParams.rightMargin = GameUtils.scaleWidth(4);
        exitButtonLayoutParams.topMargin = GameUtils.scaleDimension(13);
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
                // Closes the market with the intoright exit animation; the transition call must
                // follow finish.
                finish();
                overridePendingTransition(0, R.anim.intoright);
            }
        });
    }

    private void enableImmersiveMode() {
        if (Build.VERSION.SDK_INT >= 19) {
            // 5894: immersive sticky fullscreen with hidden navigation
            getWindow().getDecorView().setSystemUiVisibility(5894);
            final View decorView = this.getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(5894);
                    }
                }
            });
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT == 26) {
            getTheme().applyStyle(R.style.Theme_Transparent11, true);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joker_market);
        Intent intent = getIntent();
        intent.getBooleanExtra("pfp", false);
        // Must run after setContentView, or the lookup finds no grid.
        gridView = findViewById(R.id.gridveiw_jokers);
        setupLayout();
        // Fills exactly three entries, one per array slot. The adapter reports this list's size as
        // its count.
        ArrayList list = new ArrayList<JokerPack>();
        for (int i = 0; i < 3; i++) {
            JokerPack jokerPack = new JokerPack();
            jokerPack.setPrice(price[i]);
            jokerPack.setCount(count[i]);
            list.add(jokerPack);
        }
        JokerAdapter jokerAdapter = new JokerAdapter(list);
        gridView.setAdapter(jokerAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // Equal balances are allowed. For example, 20000 coins buys pack 0 (15000) and
                // leaves 5000, while pack 1 (60000) falls to the else branch.
                if (GamePreferences.getCoins() >= price[position]) {
                    // Coins are taken first, then the pack's count is added to the extra joker
                    // total. Both writes happen before the popup appears.
                    GamePreferences.setCoins(GamePreferences.getCoins() - price[position]);
                    GamePreferences.setExtraJokerCount(GamePreferences.getExtraJokerCount() + count[position]);
                    AlertPopupDialog popup = new AlertPopupDialog(JokerMarket.this);
                    popup.setTitleImage(TitleImage.CONGRATS.getResId());
                    popup.setMessage(GameUtils.appContext.getString(R.string._TextCongratulations) + " " + count[position] + " Jokers Added in your account.");
                    popup.setRightButton("OK", R.drawable.btn_okk, new DialogCallback() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    popup.show();

                } else {
                    // Nothing is deducted on this path. The popup offers the coin store or cancel.
                    AlertPopupDialog popup = new AlertPopupDialog(JokerMarket.this);
                    popup.setTitleImage(TitleImage.OUT_OF_COINS.getResId());
                    popup.setMessage("You don't have enough Coins,Let's purchase and continue");

                    popup.setRightButton("BUY COINS", R.drawable.btn_okk, new DialogCallback() {
                        @Override
                        public void onClick(Dialog dialog) {
                            // Opens SuperMarket with the GameUtils.coinStoreExtra extra set to true.
                            // This screen stays underneath.
                            Intent intent = new Intent(JokerMarket.this, SuperMarket.class);
                            intent.putExtra(GameUtils.coinStoreExtra, true);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    // Cancel only closes the popup, and the market stays open.
                    popup.setLeftButton("CANCEL", R.drawable.btn_okk, new DialogCallback() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    popup.show();

                }
            }
        });

        // Runs last in onCreate, after the grid and its listener are set up.
        enableImmersiveMode();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Restores the immersive flags when the window regains focus, for example after a popup
     * closes.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= 19 && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    private class JokerPack {

        void setPrice(long price) {
        }

        void setCount(int count) {
        }
    }

    /**
     * Bridges the pack list to the grid. It takes its size from the list, but getView reads
     * display data from the outer arrays by position.
     */
    private class JokerAdapter extends BaseAdapter {
        ArrayList<JokerPack> items;

        JokerAdapter(ArrayList<JokerPack> items) {
            this.items = items;
        }


        public int getCount() {
            return items.size();
        }


        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int i) {
            // The item id is simply the position.
            return i;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.item_jokerstore, parent, false);
            ImageView imageView = view.findViewById(R.id.ivJokerItem);
            imageView.setImageResource(jokerImages[position]);
            ((TextView) view.findViewById(R.id.tvJokerItem)).setText(count[position] + " JOKERS: " + GameUtils.formatCompactNumber(true, price[position]));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.findViewById(R.id.ivJokerItem).getLayoutParams();
            // The pack image is square, with its side taken from scaleDimension(110).
            layoutParams.height = GameUtils.scaleDimension(110);
            layoutParams.width = layoutParams.height;
            return view;
        }
    }
}

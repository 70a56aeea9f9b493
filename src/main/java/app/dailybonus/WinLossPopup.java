/*
 * Shows a non-cancelable popup after a game or when coins run out, where the player buys or sells
 * gift items and reaches mini-games, the coin store, free coins or the spinner. The constructor
 * builds the dialog, sizes its views, wires the list and buttons in initViews, and only then shows
 * it. The shared gifts list is rebuilt by loadGifts through refresh after every trade, and
 * GiftAdapter reads it directly. The isBuying flag picks the list contents, button labels and the
 * three tile targets. The winLoss value picks the title and message text.
 */
package app.dailybonus;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import TelriZa.NativeAdCallback;
import callbacks.Callback;
import callbacks.DialogCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorlario.rummy500.GiftStore;
import com.dorlario.rummy500.HomeScreen;
import com.dorlario.rummy500.Minigames;
import com.dorlario.rummy500.MySpinnerClass;
import com.dorlario.rummy500.R;
import com.dorlario.rummy500.SuperMarket;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import custom_scrollbar.FastScroller;

import java.util.ArrayList;
import java.util.Objects;

import utility.GameUtils;
import utility.GamePreferences;
import utility.SoundManager;

/**
 * Implements OnClickListener itself so the close button and the three tiles share one handler,
 * onClick, which branches on the view id.
 */
public class WinLossPopup implements View.OnClickListener {

	private final Activity activity;
	private final Dialog dialog;
	/**
	 * Time of the last accepted tap from elapsedRealtime. It is shared by the tile handler (1000
	 * ms window) and each gift button (500 ms window), so a tap on either kind blocks the other
	 * within its window.
	 */
	private long lastClickTime = 0;
	/**
	 * True lists every catalog gift with Buy buttons and mini-game tiles; false lists only owned
	 * gifts with Sell buttons and coin tiles.
	 */
	private final boolean isBuying;
	private final boolean fromGame;
	/**
	 * Coins won (positive) or lost (negative) in the last game; zero selects the out-of-coins
	 * title and hides the details row.
	 */
	private final long winLoss;
	/**
	 * Backing list for GiftAdapter; refresh rebuilds it in place and notifies the adapter, which
	 * reads it by position.
	 */
	private final ArrayList<GiftItem> gifts = new ArrayList<>();
	private RecyclerView giftList;

	/**
	 * Delegates with winLoss 0, which selects the out-of-coins title and message.
	 */
	public WinLossPopup(final Activity activity, boolean isBuying, boolean fromGame) {
		this(activity, isBuying, 0, fromGame);
	}

	/**
	 * Builds the dialog in a fixed order: content view, fullscreen flags, sizes, then initViews,
	 * which needs the inflated views and fills the list before the dialog appears.
	 */
	public WinLossPopup(final Activity activity, boolean isBuying, long winLoss, boolean fromGame) {
		this.activity = activity;
		this.isBuying = isBuying;
		this.winLoss = winLoss;
		this.fromGame = fromGame;
		dialog = new Dialog(activity, R.style.Theme_Transparent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_youwinloss);
		dialog.setCancelable(false);
		dialog.getWindow().getAttributes().windowAnimations = R.style.SlideAnimation;
		setupFullscreen();
		applyLayoutSizes();
		initViews();

		// A finishing activity cannot host the dialog, so it is built but not shown.
		if (activity.isFinishing()) {
			return;
		}
		if (!dialog.isShowing()) {
			// Show without focus first so the system bars keep the activity's visibility
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			dialog.show();
			// Copies the activity's system UI flags onto the dialog so its bars match the screen
			// beneath.
			dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
			final View decorView = dialog.getWindow().getDecorView();
			// Replaces the listener set in setupFullscreen, so from here on the activity's own
			// flags are re-applied whenever the fullscreen bit is cleared.
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						decorView.setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
					}
				}
			});
			// Focus is restored after showing so the dialog's buttons receive input.
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

			activity.overridePendingTransition(R.anim.outfromleft, 0);
		}
	}
	/**
	 * Asks before a trade: the right button runs purchase or sell by mode and then dismisses, the
	 * left button only dismisses. The message is the mode's prompt string, a space, the gift label
	 * and " ? ".
	 */
	private void confirmTrade(final GiftItem item) {
		TitleImage title = isBuying ? TitleImage.BUY : TitleImage.SELL;
		String message = activity.getString(isBuying ? R.string.oc_SureToPurchase : R.string.oc_SureToSell) + " " + item.getLabel() + " ? ";
		final AlertPopupDialog tradeDialog = new AlertPopupDialog(activity);
		tradeDialog.setTitleImage(title.getResId());
		tradeDialog.setMessage(message);
		// The left button reads Cancel when buying and Keep when selling.
		tradeDialog.setLeftButton(isBuying ? activity.getString(R.string._TextCANCEL) : activity.getString(R.string.txt_KEEP), R.drawable.btn_okk, new DialogCallback() {
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		tradeDialog.setRightButton(isBuying ? activity.getString(R.string.txt_Buy) : activity.getString(R.string.txt_Sell), R.drawable.btn_buy_offer, new DialogCallback() {
			@Override
			public void onClick(Dialog dialog) {
				if (isBuying) {
					purchase(item);
				} else {
					sell(item);
				}
				dialog.dismiss();
			}
		});
		tradeDialog.show();
	}

	/**
	 * Hides the system bars on the dialog window with a fixed flag value and re-applies that value
	 * each time the fullscreen bit is cleared. On API 28 and up it also keeps the layout out of
	 * the display cutout.
	 */
	private void setupFullscreen() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Objects.requireNonNull(dialog.getWindow()).getDecorView().setSystemUiVisibility(5894);
			final View decorView = dialog.getWindow().getDecorView();
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						decorView.setSystemUiVisibility(5894);
						if (Build.VERSION.SDK_INT >= 28) {
							dialog.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
						}
					}
				}
			});
		}
		// Set once here as well, since the listener above only runs after a visibility change.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			dialog.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
		}
	}

	/**
	 * Fills the gift list; returns true when the player has no gifts to show.
	 */
	private boolean loadGifts(boolean isBuy) {
		// Cleared first so repeated refreshes after each trade do not duplicate entries.
		gifts.clear();
		for (int i = 0; i < GiftStore.giftIds.length; i++) {
			// Buy mode takes every catalog entry; sell mode takes only gifts whose stored count is
			// above zero. The five GiftStore arrays are read at the same index i, so they must
			// keep the same length and order.
			if (isBuy || GamePreferences.getStoredInt(GiftStore.giftIds[i]) > 0) {
				gifts.add(new GiftItem(GiftStore.giftIds[i], GiftStore.giftNames[i], GiftStore.giftPrices[i], GiftStore.giftTitles[i], GiftStore.giftImages[i]));
			} else if (isBuy) {
				break;
			}
		}
		// Taken before padding, so placeholders added below do not count as gifts.
		boolean noGifts = (gifts.size() == 0);
		// With nothing to sell, a native ad takes the list's place instead of placeholders, but
		// only when online, not yet rated and an ad is ready; otherwise the shorter list is
		// padded.
		if (!isBuy && gifts.size() == 0 && GamePreferences.isNetworkConnected(activity) && !GamePreferences.isRated() && GameUtils.getInstance().adManager.isNativeAdReady()) {
			dialog.findViewById(R.id.frmNative).setVisibility(View.VISIBLE);

			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dialog.findViewById(R.id.frmNative).getLayoutParams();
			// Width and top margin follow the 260:95 ratio of the height; for example a scaled
			// height of 95 gives width 260 and margin 5.
			lp.height = GameUtils.scaleDimension(95);
			lp.width = 260 * lp.height / 95;
			lp.topMargin = lp.height * 5 / 95;
			final FrameLayout layout = dialog.findViewById(R.id.frmNative);
			final NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.nativead_exit_popup, null);
			// A delivered ad is bound and replaces any earlier children; a null ad adds the view
			// with its body hidden and the progress view showing.
			GameUtils.getInstance().adManager.requestNativeAd(new NativeAdCallback() {
				@Override
				public void onNativeAdReady(final NativeAd nativeAd) {
					if (nativeAd != null) {

						bindNativeAd(nativeAd, adView);

						layout.removeAllViews();
						layout.addView(adView);
					} else {

						adView.findViewById(R.id.frm_main).setVisibility(View.GONE);
						adView.findViewById(R.id.prsAd).setVisibility(View.VISIBLE);
						layout.addView(adView);
					}
				}
			});
		} else if(gifts.size() < 3) {
			// Fewer than three entries are padded to three with NoCollection placeholders, which
			// the adapter draws as empty; one owned gift, for example, gets two placeholders.
			dialog.findViewById(R.id.frmNative).setVisibility(View.GONE);
			// Pad the list with empty placeholders
			for(int i=gifts.size(); i<3; i++){
				gifts.add(new GiftItem("NoCollection", "", 0, "", R.drawable.no_collection_img));
			}
		}
		return noGifts;
	}

	/**
	 * Rebuilds the list for the current mode, toggles the empty message and notifies the adapter;
	 * it runs from initViews and after every purchase or sale.
	 */
	private void refresh() {
		boolean empty = loadGifts(isBuying);
		if (empty) {
			dialog.findViewById(R.id.tv_NoCollection).setVisibility(View.VISIBLE);
		} else {
			dialog.findViewById(R.id.tv_NoCollection).setVisibility(View.GONE);
		}
		// With three or fewer tiles everything fits, so the fast scroller is hidden.
		if(gifts.size() <= 3){
			dialog.findViewById(R.id.fastscroll).setVisibility(View.GONE);
		}
		// The adapter is set in initViews before its first refresh call, so that first call
		// already notifies it.
		if (giftList.getAdapter() != null) {
			giftList.getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Buys one unit when coins cover the price: the stored count rises by one, a congratulation
	 * popup shows, coins drop by the price and the list is rebuilt. Example: 1000 coins and a
	 * 400-coin gift leave 600 coins and one more owned.
	 */
	private void purchase(GiftItem item) {
		// A price equal to the balance is allowed and leaves zero coins.
		if (item.getPrice() > GamePreferences.getCoins()) {
			promptForCoins(item);
		} else {
			GamePreferences.saveIntAndApply(item.getId(), GamePreferences.getStoredInt(item.getId()) + 1);

			AlertPopupDialog alertPopup = new AlertPopupDialog(activity);
			alertPopup.setTitleImage(TitleImage.CONGRATS.getResId());
			alertPopup.setMessage(activity.getResources().getString(R.string.txt_JustPurchase) + item.getLabel());
			alertPopup.setRightButton("OK", R.drawable.btn_okk, new DialogCallback() {
				@Override
				public void onClick(Dialog dialog) {
					dialog.dismiss();
				}
			});
			alertPopup.show();
			GamePreferences.setCoins(GamePreferences.getCoins()-item.getPrice());
			// Rebuilt after the coin change so the owned counts on the tiles are current.
			refresh();
		}
	}

	/**
	 * Not enough coins: offers a conversion when possible, then opens the store.
	 */
	private void promptForCoins(GiftItem item) {
		// diamondsToCover gives the diamonds needed for the price. A positive count opens the
		// converter and the coin store follows when it closes; otherwise the coin store opens at
		// once.
		int diamond = GameUtils.diamondsToCover(item.getPrice());
		if (diamond > 0) {
			CoinsConverterDialog converterDialog = new CoinsConverterDialog(activity);
			converterDialog.setDiamondCount(diamond);
			converterDialog.setCloseListener(new Callback() {
				@Override
				public void onComplete() {
					// coinStoreExtra is always true here, unlike openSuperMarket, which passes its
					// argument.
					activity.startActivity(new Intent(activity, SuperMarket.class).putExtra(GameUtils.coinStoreExtra, true));
					activity.overridePendingTransition(R.anim.outfromleft, 0);
				}
			});
		} else {
			activity.startActivity(new Intent(activity, SuperMarket.class).putExtra(GameUtils.coinStoreExtra, true));
			activity.overridePendingTransition(R.anim.outfromleft, 0);
		}
	}

	/**
	 * Immutable row of the gift catalog; placeholders use the id NoCollection, price 0, an empty
	 * label and title, and the no-collection image.
	 */
	private class GiftItem {

		private final String id;
		private final long price;
		private final String title;
		private final String label;


		public GiftItem(final String id, final String label, final long price, final String title, final int iconRes) {
			this.id = id;
			this.label = label;
			this.price = price;
			this.title = title;
			this.iconRes = iconRes;
		}

		public long getPrice() {
			return price;
		}

		public String getTitle() {
			return title;
		}

		public int getIconRes() {
			return iconRes;
		}

		public String getId() {
			return id;
		}

		public String getLabel() {
			return label;
		}
		private final int iconRes;
	}

	/**
	 * Sells one unit: coins rise by 90 percent of the price, truncated to a whole number; the
	 * stored count drops by one, a popup names the coins added and the list is rebuilt. Example: a
	 * price of 100 gives 90 coins; a price of 5 gives 4 because 4.5 truncates.
	 */
	private void sell(GiftItem item) {
		// Selling returns 90% of the price
		final long earn = (long) (item.getPrice() * 0.9f);
		GamePreferences.setCoins(GamePreferences.getCoins() + earn);

		GamePreferences.saveIntAndApply(item.getId(), GamePreferences.getStoredInt(item.getId()) - 1);

		AlertPopupDialog alertPopup = new AlertPopupDialog(activity);
		alertPopup.setTitleImage(TitleImage.CONGRATS.getResId());
		alertPopup.setMessage(activity.getResources().getString(R.string.txt_congrats) + GameUtils.formatCompactNumber(false, earn) + activity.getResources().getString(R.string.txt_coinsAdded));
		alertPopup.setRightButton("OK", R.drawable.btn_okk, new DialogCallback() {
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		alertPopup.show();
		refresh();
	}


	/**
	 * Sizes the ad views to the scaled layout, registers the headline, call-to-action, icon and
	 * rating views with the NativeAdView, fills them from the ad while hiding any part the ad
	 * lacks, and attaches the ad last. A null ad shows the progress view instead.
	 */
	private void bindNativeAd(NativeAd nativeAd, NativeAdView adView) {

		if (nativeAd != null) {
			adView.findViewById(R.id.frm_main).setVisibility(View.VISIBLE);
			adView.findViewById(R.id.prsAd).setVisibility(View.GONE);
			FrameLayout.LayoutParams prsAd = (FrameLayout.LayoutParams) adView.findViewById(R.id.prsAd).getLayoutParams();
			prsAd.height = prsAd.width = GameUtils.scaleDimension(40);
			FrameLayout.LayoutParams frm_main = (FrameLayout.LayoutParams) adView.findViewById(R.id.frm_main).getLayoutParams();
			frm_main.height = GameUtils.scaleDimension(95);
			// Keeps the same 260:95 ratio as the frmNative container sized in loadGifts.
			frm_main.width = 260 * frm_main.height / 95;
			LinearLayout.LayoutParams tv_ad = (LinearLayout.LayoutParams) adView.findViewById(R.id.tv_ad).getLayoutParams();
			tv_ad.height = tv_ad.width = GameUtils.scaleDimension(15);
			tv_ad.rightMargin = GameUtils.scaleDimension(3);

			LinearLayout.LayoutParams ad_app_icon = (LinearLayout.LayoutParams) adView.findViewById(R.id.ad_app_icon).getLayoutParams();
			ad_app_icon.height = ad_app_icon.width = GameUtils.scaleDimension(68);
			ad_app_icon.leftMargin = ad_app_icon.width * 5 / 68;

			LinearLayout.LayoutParams lintext = (LinearLayout.LayoutParams) adView.findViewById(R.id.lintext).getLayoutParams();
			lintext.setMargins(GameUtils.scaleDimension(5), GameUtils.scaleDimension(2), GameUtils.scaleDimension(15), GameUtils.scaleDimension(3));
			LinearLayout.LayoutParams ad_call_to_action = (LinearLayout.LayoutParams) adView.findViewById(R.id.ad_call_to_action).getLayoutParams();
			ad_call_to_action.height = GameUtils.scaleDimension(25);

			ad_call_to_action.topMargin = GameUtils.scaleDimension(3);

			((TextView) adView.findViewById(R.id.tv_ad)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(10));
			((TextView) adView.findViewById(R.id.ad_headline)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(13));
			((Button) adView.findViewById(R.id.ad_call_to_action)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));

			// Views are registered before they are filled, so the getters below return them.
			adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
			adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
			adView.setIconView(adView.findViewById(R.id.ad_app_icon));
			adView.setStarRatingView(adView.findViewById(R.id.ad_stars));


			((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

			if (nativeAd.getIcon() == null) {
				adView.getIconView().setVisibility(View.GONE);
			} else {
				((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
				adView.getIconView().setVisibility(View.VISIBLE);
			}

			if (nativeAd.getCallToAction() == null) {
				adView.getCallToActionView().setVisibility(View.GONE);
			} else {
				adView.getCallToActionView().setVisibility(View.VISIBLE);
				((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
			}

			if (nativeAd.getStarRating() == null) {
				adView.getStarRatingView().setVisibility(View.GONE);
			} else {
				((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
				adView.getStarRatingView().setVisibility(View.VISIBLE);
			}
			// Assign native ad object to the native view.

			adView.setNativeAd(nativeAd);
		} else {
			adView.findViewById(R.id.prsAd).setVisibility(View.VISIBLE);
			adView.findViewById(R.id.frm_main).setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Shows the shared gifts list as horizontal tiles. The mode is fixed to Buy or Sell from
	 * isBuying at construction and is used as the button text.
	 */
	class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {

		GiftClickListener listener;
		String mode;
		LinearLayout.LayoutParams params;

		public GiftAdapter(GiftClickListener listener) {
			this.listener = listener;
			this.mode = isBuying ? "Buy" : "Sell";
		}

		@Override
		public GiftAdapter.GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new GiftViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift, parent, false));
		}

		@Override
		public void onBindViewHolder(final GiftViewHolder holder, final int position) {
			// Sizes are recomputed on every bind, and params is reused for three views, so each
			// cast must match that view's parent layout. The tile keeps 114:125, so a height of
			// 125 gives width 114.
			params = (LinearLayout.LayoutParams) holder.rootLayout.getLayoutParams();
			params.height = GameUtils.scaleDimension(125);
			params.width = 114 * params.height / 125;
			params = (LinearLayout.LayoutParams) holder.coinImage.getLayoutParams();
			params.height = params.width = GameUtils.scaleDimension(15);
			params = (LinearLayout.LayoutParams) holder.actionButton.getLayoutParams();
			params.height = GameUtils.scaleDimension(37);
			// The button keeps 112:37 with a top margin of 10/37 of its height; a height of 37
			// gives width 112 and margin 10.
			params.width = 112 * params.height / 37;
			params.topMargin = params.height * 10 / 37;
			holder.ownedText.setTypeface(GamePreferences.typeface);
			holder.ownedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(10));
			holder.titleView.setTypeface(GamePreferences.typeface);
			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
			holder.actionButton.setTypeface(GamePreferences.typeface);
			holder.actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(15));
			holder.titleView.setText(" " + gifts.get(position).getTitle());
			holder.rootLayout.setBackgroundResource(gifts.get(position).getIconRes());
			if(!gifts.get(position).getId().equalsIgnoreCase("NoCollection")) {
				// Real gifts read "You have N label", where N is the stored count.
				holder.ownedText.setText("You have " + (GamePreferences.getStoredInt(gifts.get(position).getId()) + " " + (gifts.get(position).getId().equalsIgnoreCase("NoCollection") ? activity.getResources().getString(R.string.ls_collection) : gifts.get(position).getLabel())));
			}

			// Views are recycled, so the enabled state, text, background and coin row are set on
			// both branches to clear what a previous item left.
			holder.actionButton.setVisibility(View.VISIBLE);
			if(gifts.get(position).getId().equalsIgnoreCase("NoCollection")){
				holder.actionButton.setEnabled(false);
				holder.actionButton.setText("");
			}else{
				holder.actionButton.setEnabled(true);
				holder.actionButton.setText(mode + "");
			}
			if(gifts.get(position).getId().equals("NoCollection")){
				// Placeholders replace the icon background and blank the coin row and owned text.
				holder.rootLayout.setBackgroundResource(R.drawable.no_collection_img);
				holder.itemView.findViewById(R.id.ll_coinLayout).setVisibility(View.INVISIBLE);
				holder.ownedText.setText("");
			}else{
				holder.itemView.findViewById(R.id.ll_coinLayout).setVisibility(View.VISIBLE);
			}

			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps within 500 ms of the last accepted tap are dropped.
					if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
						return;
					} else {
						lastClickTime = SystemClock.elapsedRealtime();
						SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);

						listener.onItemClick(v, gifts.get(position), position);
					}
				}
			});
		}


		@Override
		public int getItemCount() {
			// Counts placeholders too, so the list holds at least three tiles unless the ad branch
			// in loadGifts ran.
			return gifts.size();
		}

		/**
		 * Holds the tile's views, looked up once per inflated item.
		 */
		public class GiftViewHolder extends RecyclerView.ViewHolder {

			LinearLayout rootLayout;
			ImageView coinImage;
			TextView titleView;
			TextView ownedText;
			Button actionButton;

			public GiftViewHolder(View itemView) {
				super(itemView);
				rootLayout = itemView.findViewById(R.id.frm_mainlayout);
				coinImage = itemView.findViewById(R.id.img_coin);
				ImageView roomBtn = itemView.findViewById(R.id.btnRoom);
				titleView = itemView.findViewById(R.id.tvcoins_shop);
				ownedText = itemView.findViewById(R.id.tvdisc);
				actionButton = itemView.findViewById(R.id.btnBuySell);
			}
		}
	}

	/**
	 * Receives tile button taps from GiftAdapter; initViews supplies the listener that opens
	 * confirmTrade.
	 */
	public interface GiftClickListener {
		void onItemClick(View v, GiftItem giftItem, int position);
	}

	/**
	 * Scales the fixed dialog views from design units with GameUtils, deriving each width from its
	 * height to keep the aspect ratio. For example, the main frame keeps 619:365, so a scaled
	 * height of 365 gives width 619. It looks views up, so it must run after setContentView.
	 */
	private void applyLayoutSizes() {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dialog.findViewById(R.id.frm_main).getLayoutParams();
		lp.height = GameUtils.scaleDimension(365);
		lp.width = 619 * lp.height / 365;

		lp = (FrameLayout.LayoutParams) dialog.findViewById(R.id.iv_title).getLayoutParams();
		lp.height = GameUtils.scaleDimension(25);
		lp.width = 170 * lp.height / 25;
		lp.topMargin = lp.height * 10 / 25;

		lp = (FrameLayout.LayoutParams) dialog.findViewById(R.id.btnClose).getLayoutParams();
		lp.width = lp.height = GameUtils.scaleDimension(61);
		// Margins are fractions of the button size: 10/61 on top and 5/61 on the right.
		lp.topMargin = lp.height * 10 / 61;
		lp.rightMargin = lp.height * 5 / 61;

		lp = (FrameLayout.LayoutParams) dialog.findViewById(R.id.lin_center).getLayoutParams();
		// Horizontal margins use scaleWidth and vertical ones use scaleDimension.
		lp.setMargins(GameUtils.scaleWidth(30), GameUtils.scaleDimension(55), GameUtils.scaleWidth(30), GameUtils.scaleDimension(30));
		dialog.findViewById(R.id.lin_center).setPadding(0, GameUtils.scaleDimension(5), 0, 0);

		TextView tv = dialog.findViewById(R.id.tv_NoCollection);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(15));
		tv.setTypeface(GamePreferences.typeface);
		tv.setPadding(GameUtils.scaleWidth(10), 0, GameUtils.scaleWidth(10), 0);
		tv = dialog.findViewById(R.id.tv_txt_premsg);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(16));
		tv.setTypeface(GamePreferences.typeface);
		tv = dialog.findViewById(R.id.tv_coin_value);
		tv.setPadding(0, 0, GameUtils.scaleWidth(5), 0);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(16));
		tv.setTypeface(GamePreferences.typeface);
		tv = dialog.findViewById(R.id.tv_txt_msg);
		tv.setPadding(0, 0, GameUtils.scaleWidth(5), 0);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(16));
		tv.setTypeface(GamePreferences.typeface);
		LinearLayout.LayoutParams  lpl = (LinearLayout.LayoutParams) dialog.findViewById(R.id.iv_coin).getLayoutParams();
		lpl.width = lpl.height = GameUtils.scaleDimension(16);
		lpl.leftMargin = lpl.height * 5 / 16;

		lpl = (LinearLayout.LayoutParams) dialog.findViewById(R.id.frm_GifView_1).getLayoutParams();
		lpl.height = GameUtils.scaleDimension(76);
		lpl.width = 158 * lpl.height / 76;

		lpl = (LinearLayout.LayoutParams) dialog.findViewById(R.id.frm_GifView_2).getLayoutParams();
		lpl.height = GameUtils.scaleDimension(76);
		lpl.width = 158 * lpl.height / 76;
		// Only the middle tile gets vertical margins, 2/76 of its height above and below it.
		lpl.topMargin = lpl.bottomMargin = 2 * lpl.height / 76;

		lpl = (LinearLayout.LayoutParams) dialog.findViewById(R.id.frm_GifView_3).getLayoutParams();
		lpl.height = GameUtils.scaleDimension(76);
		lpl.width = 158 * lpl.height / 76;

		lpl = (LinearLayout.LayoutParams) dialog.findViewById(R.id.lin_inner).getLayoutParams();
		lpl.height = GameUtils.scaleDimension(230);
		lpl.width = 375 * lpl.height / 230;
		dialog.findViewById(R.id.lin_inner).setPadding(GameUtils.scaleWidth(5), GameUtils.scaleDimension(5), GameUtils.scaleWidth(5), GameUtils.scaleDimension(4));

		lp = (FrameLayout.LayoutParams) dialog.findViewById(R.id.fastscroll).getLayoutParams();
		lp.height = GameUtils.scaleDimension(6);
	}

	/**
	 * Sets up the horizontal gift list and its adapter, fills it, sets the tiles, title and
	 * messages from the mode and winLoss, and wires the click and dismiss handlers.
	 */
	private void initViews() {
		giftList = dialog.findViewById(R.id.mRecyclerView);
		giftList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
		giftList.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_intoright));
		giftList.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				// Each tile gets the same left and right gap of two scaled width units, giving
				// four between neighbours.
				outRect.left = GameUtils.scaleWidth(2);
				outRect.right = outRect.left;
				outRect.top = 0;
				outRect.bottom = 0;
			}
		});

		giftList.setAdapter(new GiftAdapter(new GiftClickListener() {
			@Override
			public void onItemClick(View v, GiftItem item, int position) {
				// Placeholders have no trade, so their taps are ignored here as well as by the
				// disabled button.
				if (item.getId().equalsIgnoreCase("NoCollection")){
					return;
				}
				confirmTrade(item);
			}

		}));
		((FastScroller) dialog.findViewById(R.id.fastscroll)).setRecyclerView(giftList);
		refresh();
		// Each tile's own text names what it opens.
		if(isBuying){
			loadGif(dialog.findViewById(R.id.GifView_1), "anim_hilo");
			loadGif(dialog.findViewById(R.id.GifView_2), "anim_scratch_card");
			loadGif(dialog.findViewById(R.id.GifView_3), "anim_7updown");
			((TextView)dialog.findViewById(R.id.btn_GifView_1)).setText(R.string.wl_TileHiLo);
			((TextView)dialog.findViewById(R.id.btn_GifView_2)).setText(R.string.wl_TileScratch);
			((TextView)dialog.findViewById(R.id.btn_GifView_3)).setText(R.string.wl_Tile7UpDown);
		}else{
			loadGif(dialog.findViewById(R.id.GifView_1), "anim_buy_coins");
			loadGif(dialog.findViewById(R.id.GifView_2), "anim_free_coins");
			loadGif(dialog.findViewById(R.id.GifView_3), "anim_spinner");
			((TextView)dialog.findViewById(R.id.btn_GifView_1)).setText(R.string.wl_TileBuyCoins);
			((TextView)dialog.findViewById(R.id.btn_GifView_2)).setText(R.string.wl_TileFreeCoins);
			((TextView)dialog.findViewById(R.id.btn_GifView_3)).setText(R.string.wl_TileSpinner);
		}
		// The title follows the sign of winLoss: zero shows out-of-coins with the details hidden,
		// positive a congratulation, negative the oops image.
		if(winLoss == 0){
			((ImageView)dialog.findViewById(R.id.iv_title)).setImageResource(R.drawable.title_outofcoins);
			dialog.findViewById(R.id.lin_winloss_details).setVisibility(View.GONE);
		}else if(winLoss > 0){
			((ImageView)dialog.findViewById(R.id.iv_title)).setImageResource(R.drawable.title_congrates);
			dialog.findViewById(R.id.lin_winloss_details).setVisibility(View.VISIBLE);
		}else {
			((ImageView)dialog.findViewById(R.id.iv_title)).setImageResource(R.drawable.oops_txt_popup_playing);
			dialog.findViewById(R.id.lin_winloss_details).setVisibility(View.VISIBLE);
		}

		// With no result, only the main message is set, chosen by mode. Otherwise it reads won or
		// lost, the absolute amount, then the last-game suffix; winLoss -1500 shows the lost text
		// and the formatted 1500.
		if(winLoss == 0){
			((TextView)dialog.findViewById(R.id.tv_txt_msg)).setText(isBuying? activity.getString(R.string.wl_DoMoreWithCoinstext) : activity.getString(R.string.OutOfCoinsText));
		}else{
			((TextView)dialog.findViewById(R.id.tv_txt_premsg)).setText(winLoss>0? activity.getResources().getString(R.string.wl_YouWon)+" " : activity.getResources().getString(R.string.wl_YouLoss)+" ");
			((TextView)dialog.findViewById(R.id.tv_coin_value)).setText(" "+GameUtils.formatCompactNumber(false, Math.abs(winLoss)));
			((TextView)dialog.findViewById(R.id.tv_txt_msg)).setText(activity.getResources().getString(R.string.wl_inlastGame));
		}
		dialog.findViewById(R.id.btnClose).setOnClickListener(this);
		dialog.findViewById(R.id.btn_GifView_1).setOnClickListener(this);
		dialog.findViewById(R.id.btn_GifView_2).setOnClickListener(this);
		dialog.findViewById(R.id.btn_GifView_3).setOnClickListener(this);
		// On every dismissal the native ad is reloaded and, when the home screen's handler exists,
		// a message with what 38 is posted to it.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				GameUtils.getInstance().adManager.reloadNativeAd();
				if (HomeScreen.messageHandler!= null) {
					Message msg = new Message();
					msg.what = 38;
					HomeScreen.messageHandler.sendMessage(msg);
				}
			}
		});
	}
	/**
	 * Loads the gif image from asset
	 *
	 */
	void loadGif(View view, String gifName) {
		// Glide is tied to the activity, so nothing is loaded once it is finishing.
		if (activity.isFinishing()) {
			return;
		}
		// Loads the named gif from the assets gif folder, cached on disk but kept out of the
		// memory cache.
		Glide.with(activity)
				.load("file:///android_asset/gif/"+gifName+ ".gif")
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.skipMemoryCache(true)
				.into((ImageView) view);
	}
	/**
	 * Opens the super market; after an ad it first offers a coin conversion when needed
	 */
	void convertOrOpenSuperMarket(boolean isAfterAd){
		// When isAfterAd is true, diamondsToCover(100) decides whether a diamond converter comes
		// first, 100 being the same coin minimum tile 3 checks in onClick. The store opens with
		// coinStoreExtra true after the converter closes, or at once. When false, the store opens
		// with the flag false.
		if(isAfterAd){
			int blocks = GameUtils.diamondsToCover(100);
			if (blocks > 0) {
				CoinsConverterDialog converterDialog = new CoinsConverterDialog(activity);
				converterDialog.setDiamondCount(blocks);
				converterDialog.setCloseListener(new Callback() {
					@Override
					public void onComplete() {
						openSuperMarket(true);
					}
				});
			} else {
				openSuperMarket(true);
			}
		}else{
			openSuperMarket(false);
		}
	}
	/**
	 * Opens the super market
	 */
	void openSuperMarket(boolean isFromAds){
		// Passes fromGame under showAdOnReturnExtra, then closes this popup.
		activity.startActivity(new Intent(activity, SuperMarket.class).putExtra(GameUtils.coinStoreExtra, isFromAds).putExtra(GameUtils.showAdOnReturnExtra, fromGame));
		activity.overridePendingTransition(R.anim.outfromleft, R.anim.intoright);
		dialog.dismiss();
	}
	/**
	 * Opens the specific activity
	 * @param nextActivity the next activity
	 */
	void openActivity(Class nextActivity){
		activity.startActivity(new Intent(activity, nextActivity));
		activity.overridePendingTransition(R.anim.outfromleft, R.anim.intoright);
		dialog.dismiss();
	}
	/**
	 * Opens the specific activity and the mentioned position
	 * @param nextActivity the class which we have to open
	 * @param position position
	 */
	void openActivityWithIndex(Class nextActivity, int position){
		// miniGameIndexExtra carries the tile index, 0, 1 or 2, from the three buy-mode tiles.
		activity.startActivity(new Intent(activity, nextActivity).putExtra(GameUtils.miniGameIndexExtra, position));
		activity.overridePendingTransition(R.anim.outfromleft, R.anim.intoright);
		dialog.dismiss();
	}
	@Override
	public void onClick(View view) {
		// Taps within one second of the last accepted tap are ignored, and the click sound plays
		// only for accepted taps.
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
			return;
		}else{
			lastClickTime = SystemClock.elapsedRealtime();
			SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
		}
		if(view.getId() == R.id.btnClose){
			dialog.dismiss();
			// Closing from a game in buy mode also opens the follow-us dialog if it has not been
			// shown yet.
			if(fromGame && isBuying) {
				if (!GamePreferences.isFollowUsShown()) {
					new FollowUsDialog(activity);
				}
			}
		}
		else if(view.getId() == R.id.btn_GifView_1){
			if(isBuying){
				// When diamonds are below one and isMiniGamesSaved is false, the store path runs
				// instead of opening the first mini-game.
				if(GamePreferences.getDiamonds() < 1 && !GamePreferences.isMiniGamesSaved()) {
					convertOrOpenSuperMarket(false);
				}else{
					openActivityWithIndex(Minigames.class, 0);
				}
			}else{
				openSuperMarket(true);
			}
		}
		else if(view.getId() == R.id.btn_GifView_2){
			if(isBuying){
				if(GamePreferences.getDiamonds() < 1 && !GamePreferences.isScratched()) {
					convertOrOpenSuperMarket(false);
				}else{
					openActivityWithIndex(Minigames.class, 1);
				}
			}else{
				// A nonzero reward time shows only a toast; otherwise the free-coins dialog opens
				// after this popup closes, provided the device is online.
				if(GamePreferences.getRewardTime() != 0){
					Toast.makeText(activity, activity.getResources().getString(R.string.txt_Coinsunlockedshortly), Toast.LENGTH_SHORT).show();
				}else if (GamePreferences.isNetworkConnected(activity)) {
					dialog.dismiss();
					new FreeCoinsDialog(activity, new Callback() {
						@Override
						public void onComplete() {
						}
					});
				}else{
					Toast.makeText(activity, "Cross check your internet connectivity", Toast.LENGTH_LONG).show();
				}
			}
		}
		else if(view.getId() == R.id.btn_GifView_3){
			if(isBuying){
				// The third mini-game needs at least 100 coins; with fewer, the converter and
				// store path runs with isAfterAd true.
				if(GamePreferences.getCoins() >= 100) {
					openActivityWithIndex(Minigames.class, 2);
				}else{
					convertOrOpenSuperMarket(true);
				}
			}else{
				// In sell mode the third tile opens the spinner screen.
				openActivity(MySpinnerClass.class);
			}
		}
	}
}

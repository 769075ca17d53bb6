/*
 * Holds the voucher teaser currently shown and the animation to play when it changes, as one
 * shared instance. Each setData call picks an eligible teaser index with getTeaserNumber, then
 * compareVoucher weighs it against the held teaser to set the animation type and current teaser,
 * which callers read back afterwards.
 */
package de.brareza.app.models.teaser;

import android.content.Context;

import de.brareza.app.constants.Lotto24Constants;
import de.brareza.app.models.games.prices.VoucherModel;
import de.brareza.app.models.games.prices.VoucherTeaserModel;
import de.brareza.app.utilities.DeviceUtils;
import de.brareza.app.utilities.Preferences;

import java.util.HashMap;

public class TeaserInfo {

  private static TeaserInfo                         instance;
  private              Lotto24Constants.AnimationTypes animationType;
  private VoucherTeaserModel voucher;
  /**
   * Preference key of the persisted login flag; the shown code only ever writes true to it, so
   * once set it stays set.
   */
  private final String PREF_WAS_LOGGED_IN = "teaser.customer";
  /**
   * Raised only on the first login seen while the preference was still false; it is consumed and
   * reset by the next OUT_AND_IN swap in compareVoucher.
   */
  private boolean hasLoggedIn = false;

  private TeaserInfo() {
    //forbidden to use otherwise singleton pattern
  }

  public static synchronized TeaserInfo getInstance() {
    if (instance == null) {
      instance = new TeaserInfo();
      instance.animationType = Lotto24Constants.AnimationTypes.IN;
    }
    return instance;
  }

  public void setData(VoucherModel voucherModel, Context context) {
    int curTeaser = getTeaserNumber(voucherModel);
    compareVoucher(voucherModel, curTeaser, context);
  }

  public Lotto24Constants.AnimationTypes getAnimationType() {
    return animationType;
  }

  public VoucherTeaserModel getCurrentTeaser() {
    return voucher;
  }

  public void setWasLoggedIn(boolean wasLoggedIn) {
    // The preference is read before it is written below, so the false-to-true transition is
    // detected once; every later call finds the flag already stored.
    if (!Preferences.getBoolean(PREF_WAS_LOGGED_IN) && wasLoggedIn) {
      this.hasLoggedIn = true;
    }

    if (wasLoggedIn) {
      Preferences.putBoolean(PREF_WAS_LOGGED_IN, true);
      Preferences.getEditor().apply();
    }
  }

  private void compareVoucher(VoucherModel newVoucher, int curTeaser, Context context) {
    if (getCurrentTeaser() == null) {
      if (curTeaser == -1){
        animationType = Lotto24Constants.AnimationTypes.NONE;
      }
      else {
        animationType = Lotto24Constants.AnimationTypes.IN;
        voucher = newVoucher.getVoucherTeaser()[curTeaser];
      }
    }
    else {
      boolean oldTeaserActive = getCurrentTeaser().getActive();

      // A shown active teaser with no eligible replacement (index -1) animates out and is dropped,
      // leaving getCurrentTeaser null.
      if (oldTeaserActive && curTeaser == -1) {
        animationType = Lotto24Constants.AnimationTypes.OUT;
        voucher = null;
      }
      else {
        VoucherTeaserModel newTeaser = newVoucher.getVoucherTeaser()[curTeaser];

        String oldId = getCurrentTeaser().getVoucherId();
        String oldGame = getCurrentTeaser().getGame();
        // Image URLs come from the "android" resource map, keyed by the density string joined with
        // the orientation postfix, so a rotation or density change alone can give a different URL
        // and trigger a swap.
        String oldImageUrl = getCurrentTeaser().getResources().get("android").get(DeviceUtils.getDensity(context) + DeviceUtils.getOrientationPostfix(context));
        String newImageUrl = newTeaser.getResources().get("android").get(DeviceUtils.getDensity(context) + DeviceUtils.getOrientationPostfix(context));


        // Any change of id, game or image URL, or a pending login flag, replaces the teaser;
        // otherwise the held object stays and NONE is reported.
        if (hasLoggedIn || !oldId.equals(newTeaser.getVoucherId()) || !oldGame.equals(newTeaser.getGame()) || !oldImageUrl.equals(newImageUrl)) {
          animationType = Lotto24Constants.AnimationTypes.OUT_AND_IN;
          hasLoggedIn = false;
          voucher = newTeaser;
        }
        else {
          animationType = Lotto24Constants.AnimationTypes.NONE;
        }
      }
    }
  }

  /**
   * Reads indexes 0 and 1, so at least two teasers are expected; returns the index to show or -1.
   * Example: [0] not "new", [1] "new", user logged in before, so the old-customer index 0 is
   * chosen; if [0] is inactive the result is -1.
   */
  private int getTeaserNumber(VoucherModel voucher) {
    int newCustomerTeaser = 0;
    int oldCustomerTeaser = 1;

    //determine which index holds the teaser for new customers
    if (!voucher.getVoucherTeaser()[0].getCustomerType().equals("new")) {
      newCustomerTeaser = 1;
      oldCustomerTeaser = 0;
    }

    int newNumber = newCustomerTeaser;
    if (Preferences.getBoolean(PREF_WAS_LOGGED_IN)) {
      newNumber = oldCustomerTeaser;
    }

    // Only the new-customer choice falls back to the other teaser when inactive; an inactive
    // old-customer choice goes straight to -1.
    if (newNumber == newCustomerTeaser) {
      if (!voucher.getVoucherTeaser()[newCustomerTeaser].getActive()) {
        if (voucher.getVoucherTeaser()[oldCustomerTeaser].getActive()){
          newNumber = oldCustomerTeaser;
        }
        else {
          newNumber = -1;
        }
      }
    }
    else {
      if (!voucher.getVoucherTeaser()[oldCustomerTeaser].getActive()) {
        newNumber = -1;
      }
    }


    return newNumber;
  }
}

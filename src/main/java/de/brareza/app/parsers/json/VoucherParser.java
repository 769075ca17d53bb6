/*
 * Gson-backed parser for a VoucherModel built on the JSON parser base; getResults returns the
 * model from the last successful parseInput.
 */
package de.brareza.app.parsers.json;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.brareza.app.models.games.prices.VoucherModel;
import de.brareza.app.parsers.Lotto24ParserException;
import de.brareza.app.utilities.log.L;

public class VoucherParser extends Lotto24JSONParser {
  public static final String TAG = VoucherParser.class.getSimpleName();
  private VoucherModel model;
  final Gson parser = new Gson();

  @Override
  public Object getResults() {
    return model;
  }

  @Override
  public void parseInput(String input) throws Lotto24ParserException {
      try {
        // Syntax and state errors are logged as warnings only; the model then keeps its previous
        // value, null on a fresh instance.
        model = parser.fromJson(input, VoucherModel.class);
      } catch (JsonSyntaxException ex) {
        L.w(Log.getStackTraceString(ex));
      } catch (IllegalStateException ise) {
        L.w(Log.getStackTraceString(ise));
      }
  }
}

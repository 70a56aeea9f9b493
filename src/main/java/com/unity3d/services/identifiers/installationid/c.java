/*
 * Stores one string id in a private SharedPreferences file under a fixed key. a() reads it,
 * turning a missing or null value into an empty string, and a(String) writes it. The file name and
 * key come from the constructor.
 */
package com.unity3d.services.identifiers.installationid;

import android.content.Context;
import android.content.SharedPreferences;

import l.a0.c.j_2;

public final class c implements a {
   public final Context a;
   public final String b;
   public final String c;

   public c(Context context, String settingsFile, String key) {
      j_2.e(context, "context");
      j_2.e(settingsFile, "settingsFile");
      j_2.e(key, "key");
      this.a = context;
      this.b = settingsFile;
      this.c = key;
   }

   @Override
   public final String a() {
      String id = this.a.getSharedPreferences(this.b, 0).getString(this.c, "");
      String result = id;
      if (id == null) {
         result = "";
      }

      return result;
   }

   @Override
   public final void a(String id) {
      j_2.e(id, "id");
      SharedPreferences.Editor editor = this.a.getSharedPreferences(this.b, 0).edit();
      editor.putString(this.c, id);
      // apply writes to disk asynchronously, but a() sees the new value at once.
      editor.apply();
   }
}

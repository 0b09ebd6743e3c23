/*
 * Looks up one affair row by its id and turns it into an Affair, closing the cursor even if the
 * lookup or mapping throws.
 */
package net.renretix.olddatatrans.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AffairQuery {

	public static Affair findAffair(String affairId, SQLiteDatabase db) {

		Cursor c = null;

		Affair affair = null;

		try {

			String sql = "select * " + " from table_affair"
					+ " where affair_id=? ";

			c = db.rawQuery(sql, new String[] { affairId });

			// With no match the method returns null; with several matches only the first row is
			// used.
			if (c != null && c.getCount() > 0) {

				c.moveToFirst();

				affair = new Affair();

				affair = (Affair) ModelMapper.fillFromCursor(c, affair);
			}

		} finally {

			if (c != null) {

				c.close();
			}
		}

		return affair;
	}

}

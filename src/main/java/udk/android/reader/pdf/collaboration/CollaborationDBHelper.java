/*
 * Stores collaboration XFDF snapshots in a local SQLite table, one row per document key and
 * version. putCollaborationData writes a version, and the pull and last-version queries read back
 * the highest or an exact version. Each public method opens the database through
 * getWritableDatabase and ends by calling close() on the helper, so every call reopens it and no
 * handle is held between calls. XFDF text is stored as UTF-8 bytes and decoded with the same
 * charset, so the string round-trips unchanged.
 */
package udk.android.reader.pdf.collaboration;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.UnsupportedEncodingException;

import udk.android.reader.env.LibConfiguration;

public class CollaborationDBHelper extends SQLiteOpenHelper {
	
	public CollaborationDBHelper(Context ctx) {
		// The schema version is fixed at 1, so the empty onUpgrade is never invoked until this
		// number is raised.
		super(ctx, LibConfiguration.getCollaborationDB(ctx), null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		StringBuffer stbuf = new StringBuffer();
		stbuf.append(" CREATE TABLE COLLABORATION_DATA( ");
		stbuf.append(" DOC_SEQ TEXT, VERSION INTEGER, XFDF BLOB, ");
		// The composite key allows many versions per document but only one row per pair, for
		// example ("D1", 3).
		stbuf.append(" PRIMARY KEY( DOC_SEQ, VERSION ) ");
		stbuf.append(" ) ");
		
		db.execSQL( stbuf.toString() );
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public void putCollaborationData( CollaborationData data ) throws UnsupportedEncodingException {
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("DOC_SEQ", data.getDoc_seq());
		values.put("VERSION", data.getVersion());
		values.put("XFDF", data.getXfdf().getBytes("UTF-8"));
		
		// On a duplicate (DOC_SEQ, VERSION) pair, SQLiteDatabase.insert returns -1 instead of
		// throwing, and the stored row keeps its old XFDF.
		db.insert("COLLABORATION_DATA", null, values);
		
		close();
	}
	
	public CollaborationData pullCollaborationData( String doc_seq ) throws UnsupportedEncodingException {
		// Version 0 means "no exact version", so this overload returns the newest stored row.
		return pullCollaborationData( doc_seq, 0 );
	}
	
	public CollaborationData pullCollaborationData( String doc_seq, int version ) throws UnsupportedEncodingException {
		SQLiteDatabase db = getWritableDatabase();
		
		StringBuffer stbuf = new StringBuffer();
		stbuf.append(" SELECT DOC_SEQ, VERSION, XFDF FROM COLLABORATION_DATA ");
		
		stbuf.append(" WHERE DOC_SEQ = ? ");
		
		if( version > 0 ) {
			// Only positive versions filter; with rows 1, 2 and 3, version 2 returns row 2 while 0
			// or a negative value returns row 3.
			stbuf.append(" AND VERSION = " + version + " ");
		}
		
		stbuf.append(" ORDER BY VERSION DESC ");
		stbuf.append(" LIMIT 1 ");
		
		// doc_seq is bound as a parameter; a null doc_seq matches the text "null"
		Cursor c = db.rawQuery( stbuf.toString(), new String[] { String.valueOf( doc_seq ) } );
		
		// Stays null when no row matches, so callers must handle a missing document.
		CollaborationData data = null;
		
		if( c.moveToNext() ) {
			data = new CollaborationData();
			
			data.setDoc_seq(c.getString(0));
			data.setVersion(c.getInt(1));
			data.setXfdf(new String( c.getBlob(2), "UTF-8"));
		}
		
		c.close();
		
		close();
		
		return data;
	}
	
	public int getCollaborationDataLastVersion( String doc_seq ) {
		SQLiteDatabase db = getWritableDatabase();
		
		StringBuffer stbuf = new StringBuffer();
		stbuf.append(" SELECT VERSION FROM COLLABORATION_DATA ");
		stbuf.append(" WHERE DOC_SEQ = ? ");
		stbuf.append(" ORDER BY VERSION DESC ");
		stbuf.append(" LIMIT 1 ");
		
		Cursor c = db.rawQuery( stbuf.toString(), new String[] { String.valueOf( doc_seq ) } );
		
		// Returns 0 when the document has no rows, the same value the pull overload treats as
		// "latest".
		int version = 0;
		
		if( c.moveToNext() ) {
			version = c.getInt(0);
		}
		
		c.close();
		
		close();
		
		return version;
	}
}

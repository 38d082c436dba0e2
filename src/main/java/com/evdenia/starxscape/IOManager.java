/*
 * Stores game data in files private to the app: the game state as a serialized Java object, and
 * the scores and settings as a JSON object written as text. Each public method wraps a private
 * stream helper and catches every exception. A failed save logs the error and returns false. A
 * failed load of the game state returns null, while failed loads of scores or settings return a
 * fresh object instead. The helpers close their streams in finally and ignore any errors from
 * closing.
 */
package com.evdenia.starxscape;

import android.content.Context;

import com.evdenia.common.Dbg;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;

import org.json.JSONObject;

class IOManager {
	public static final String GAME_STATE_FILE = "game_state.dat";
	public static final String GAME_SCORE_FILE = "game_score.dat";
	public static final String GAME_SETTING_FILE = "game_setting.dat";

	static boolean saveGameState(Context ctx,GameState gameState) {
		boolean success=true;
		try {
			Dbg.logTime("saveGameState starts");
			// MODE_PRIVATE replaces any existing file, so each save overwrites the previous state.
			saveObject(ctx,GAME_STATE_FILE,gameState);
			Dbg.logTime("saveGameState ends ###");
		} catch(Exception excp) {
			success=false;
			Dbg.logE("Failed to save game state.",excp);
		}
		return success;
	}

	static GameState loadGameState(Context ctx) {
		GameState gameState=null;
		try {
			Dbg.logTime("loadGameState starts");
			// A missing file, an unreadable stream or an object of the wrong class all fall into
			// the catch, and the method returns null.
			gameState=(GameState)loadObject(ctx,GAME_STATE_FILE);
			Dbg.logTime("loadGameState ends ###");
		} catch(Exception excp) {
			Dbg.logD("Failed to load game state.");
		}
		return gameState;
	}

	static boolean saveGameScores(Context ctx,GameScores gameScore) {
		boolean success=true;
		try {
			saveJsonObject(ctx,GAME_SCORE_FILE,gameScore.toJson());
		} catch(Exception excp) {
			success=false;
			Dbg.logE("Failed to save high scores.",excp);
		}
		return success;
	}

	static GameScores loadGameScores(Context ctx) {
		GameScores gameScores=null;
		try {
			// If fromJson throws partway through, the partly filled object is discarded and
			// replaced below.
			gameScores=new GameScores();
			gameScores.fromJson(loadJsonObject(ctx,GAME_SCORE_FILE));
		} catch(Exception excp) {
			Dbg.logD("Failed to load high scores.  Initialize a new one.");
			gameScores=new GameScores();
			// Only the score fallback calls init(); the settings fallback uses a fresh GameSetting
			// as it stands.
			gameScores.init();
		}
		return gameScores;
	}

	static boolean saveGameSetting(Context ctx,GameSetting gameSetting) {
		boolean success=true;
		try {
			saveJsonObject(ctx,GAME_SETTING_FILE,gameSetting.toJson());
		} catch(Exception excp) {
			success=false;
			Dbg.logE("Failed to save game setting.",excp);
		}
		return success;
	}

	static GameSetting loadGameSetting(Context ctx) {
		GameSetting gameSetting=null;
		try {
			gameSetting=new GameSetting();
			gameSetting.fromJson(loadJsonObject(ctx,GAME_SETTING_FILE));
		} catch(Exception excp) {
			Dbg.logD("Failed to load game setting.  Initialize a new one.");
			gameSetting=new GameSetting();
		}
		return gameSetting;
	}

	private static void saveObject(Context ctx,String fileName,Serializable object) throws Exception {
		FileOutputStream fos=null;
		ObjectOutputStream oos=null;
		try {
			fos=ctx.openFileOutput(fileName,Context.MODE_PRIVATE);
			oos=new ObjectOutputStream(new BufferedOutputStream(fos));
			oos.writeObject(object);
		}
		finally {
			try {
				// Closing the object stream flushes its buffer into the file first. Closing fos as
				// well covers the case where the wrapper was never built.
				if (oos!=null) {
					oos.close();
				}
				if (fos!=null) {
					fos.close();
				}
			} catch(Exception e) {
			}
		}
	}

	private static Serializable loadObject(Context ctx,String fileName) throws Exception {
		FileInputStream fis=null;
		ObjectInputStream ois=null;
		try {
			fis=ctx.openFileInput(fileName);
			ois=new ObjectInputStream(new BufferedInputStream(fis));
			Serializable data=(Serializable)ois.readObject();
			return data;
		}
		finally {
			try {
				if (ois!=null) {
					ois.close();
				}
				if (fis!=null) {
					fis.close();
				}
			} catch(Exception e) {
			}
		}
	}

	private static void saveJsonObject(Context ctx,String fileName,JSONObject jsonObject) throws Exception {
		FileOutputStream fos=null;
BufferedWriter bw=null;
		try {
			String data=jsonObject.toString();
			fos=ctx.openFileOutput(fileName,Context.MODE_PRIVATE);
	// OutputStreamWriter uses the default charset, which is UTF-8 on Android.
	bw=new BufferedWriter(new OutputStreamWriter(fos));
			bw.write(data,0,data.length());
		}
		finally {
			try {
				if (bw!=null) {
					bw.close();
				}
				if (fos!=null) {
					fos.close();
				}
			} catch(Exception e) {
			}
		}
	}

	private static JSONObject loadJsonObject(Context ctx,String fileName) throws Exception {
		FileInputStream fis=null;
		BufferedReader br=null;
		try {
			fis=ctx.openFileInput(fileName);
			br=new BufferedReader(new InputStreamReader(fis));
			// Only the first line is read. saveJsonObject writes the compact toString form, which
			// fits on that one line.
			String data=br.readLine();
// Any parse error propagates to the public loaders, which then fall back to a new object.
return new JSONObject(data);
		}
		finally {
			try {
				if (br!=null) {
					br.close();
				}
				if (fis!=null) {
					fis.close();
				}
			} catch(Exception e) {
			}
		}
	}

}

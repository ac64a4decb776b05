/*
 * Routes text-to-speech calls to one of many speaker classes, chosen by an integer speaker ID, and
 * manages the license files those speakers depend on. Each public vt method first rejects IDs of
 * zero or less and logs its arguments. It then switches on the ID and calls the same-named static
 * method on the matching speaker class. Any Exception from that call is rethrown as a VwException.
 * The class keeps no record of which speakers are loaded, so every call goes straight to the
 * speaker class. The license methods use the Context and Handler given at construction, a static
 * license directory path, and a licensed flag kept in VTLicenseConfig.
 */
package kr.co.evvitia.voicetext;

import android.content.Context;
import android.os.Handler;

import java.io.File;

import kr.co.evvitia.ASHLEY;
import kr.co.evvitia.BRIDGET;
import kr.co.evvitia.CHLOE;
import kr.co.evvitia.CHORONG;
import kr.co.evvitia.DAYOUNG;
import kr.co.evvitia.FRANCISCO;
import kr.co.evvitia.GLORIA;
import kr.co.evvitia.GYURI;
import kr.co.evvitia.HARUKA;
import kr.co.evvitia.HIKARI;
import kr.co.evvitia.HONG;
import kr.co.evvitia.HUGH;
import kr.co.evvitia.HUI;
import kr.co.evvitia.HYERYUN;
import kr.co.evvitia.HYUNA;
import kr.co.evvitia.JAMES;
import kr.co.evvitia.JIHUN;
import kr.co.evvitia.JIMIN;
import kr.co.evvitia.JULIE;
import kr.co.evvitia.JUNWOO;
import kr.co.evvitia.KATE;
import kr.co.evvitia.LIANG;
import kr.co.evvitia.LILY;
import kr.co.evvitia.MARU;
import kr.co.evvitia.MISAKI;
import kr.co.evvitia.PAUL;
import kr.co.evvitia.QIANG;
import kr.co.evvitia.RYO;
import kr.co.evvitia.SAYAKA;
import kr.co.evvitia.SENA;
import kr.co.evvitia.SHOW;
import kr.co.evvitia.SUJIN;
import kr.co.evvitia.TAKERU;
import kr.co.evvitia.VIOLETA;
import kr.co.evvitia.YUMI;
import kr.co.evvitia.YURA;
import kr.co.evvitia.comm.IVTDefine;
import kr.co.evvitia.common.IVTUtilDefine;
import kr.co.evvitia.common.VTUtilLogger;
import kr.co.evvitia.common.VwCertificateException;
import kr.co.evvitia.common.VwException;
import kr.co.evvitia.license.CheckLicenseCertification;
import kr.co.evvitia.license.VTLicenseConfig;

/**
 * An instance holds only a context, a handler and a logger. All speaker calls are static, so two
 * instances reach the same speaker classes and share whatever state those classes keep. Thirty-six
 * speaker IDs are recognised: 3, 8, 10–15, 17–21, 100, 101, 103–105, 200, 202–205, 301–307,
 * 400–402, 500, 501 and 600. Every dispatch method below lists exactly this set. Any other
 * positive ID, such as 16, falls through to the default branch and returns the method's initial
 * value.
 */
public class CVoiceText  implements IVTDefine, IVTUtilDefine
{
	private static final String	TAG = "CVoiceText";
	/**
	 * Context passed to every license helper: getCertLicense, startCertificationCheck, setLicensed
	 * and loadVwConfig. It is set only by the constructor, so a null context given there reaches
	 * each of those calls.
	 */
	private Context mContext = null;
	/**
	 * Handler given to startCertificationCheck. vtLicenseDownload also uses it directly to post a
	 * message with what = 101 when the certification check throws.
	 */
	private Handler mHandler = null;
	/**
	 * Per-instance logger. Both setLog overloads forward to it, and every method in this class
	 * logs through those overloads rather than calling it directly.
	 */
	private VTUtilLogger Logger = new VTUtilLogger();
	/**
	 * Static, so a directory set through one instance is seen by all instances. vtLicenseDownload
	 * and vtIsLicenseExist both overwrite it with their argument, and the later call wins.
	 */
	private static String mTtsLicensePath;
	/**
	 * Returns the version string reported by the selected speaker class. Returns null when the ID
	 * is zero or less, and also when a positive ID matches no case. So a null result does not say
	 * which of the two happened; only the log tells them apart. Exceptions from the speaker call
	 * arrive wrapped in VwException.
	 */
	public String vtGetVersion(int a_nSpeakerID) throws VwException
	{
		// This guard runs before the try block, so an invalid ID is logged and answered with null
		// and never reaches a speaker class. The log call passes the ID as a trailing int, which
		// goes through the varargs setLog overload.
		if (a_nSpeakerID <= 0)
		{
			
			setLog(2, TAG, "vtGetVersion() : speakerID <= 0 : speakerID : ", a_nSpeakerID);			
			return null;
		}
		
		String szVersion = null;
		
		try
		{
			// Each case assigns and breaks, so at most one speaker class is called. Adding a
			// speaker means adding a matching case here and in every other dispatch switch in this
			// class, because the ID lists are repeated, not shared.
			switch( a_nSpeakerID )
			{
				case 3 :
					szVersion = JUNWOO.GetVersion();
					break;
				case 8 :
					szVersion = SUJIN.GetVersion();
					break;
				case 200 :
					szVersion = LILY.GetVersion();
					break;
				case 600 :
					szVersion = CHLOE.GetVersion();
					break;
				case 100 :
					szVersion = KATE.GetVersion();
					break;
				case 101 :
					szVersion = PAUL.GetVersion();
					break;
				case 500 :
					szVersion = BRIDGET.GetVersion();
					break;
				case 501 :
					szVersion = HUGH.GetVersion();
					break;
				case 10 :
					szVersion = YUMI.GetVersion();
					break;
				case 11 :
					szVersion = GYURI.GetVersion();
					break;
				case 12 :
					szVersion = DAYOUNG.GetVersion();
					break;
				case 13 :
					szVersion = CHORONG.GetVersion();
					break;
				case 14 :
					szVersion = HYERYUN.GetVersion();
					break;
				case 15 :
					szVersion = HYUNA.GetVersion();
					break;
				case 17 :
					szVersion = JIMIN.GetVersion();
					break;
				case 18 :
					szVersion = JIHUN.GetVersion();
					break;
				case 19 :
					szVersion = SENA.GetVersion();
					break;
				case 20 :
					szVersion = YURA.GetVersion();
					break;
				case 21 :
					szVersion = MARU.GetVersion();
					break;
				case 103 :
					szVersion = JULIE.GetVersion();
					break;
				case 104 :
					szVersion = JAMES.GetVersion();
					break;
				case 105 :
					szVersion = ASHLEY.GetVersion();
					break;
				case 202 :
					szVersion = HUI.GetVersion();
					break;
				case 203 :
					szVersion = LIANG.GetVersion();
					break;
				case 204 :
					szVersion = HONG.GetVersion();
					break;
				case 205 :
					szVersion = QIANG.GetVersion();
					break;
				case 301 :
					szVersion = SHOW.GetVersion();
					break;
				case 302 :
					szVersion = MISAKI.GetVersion();
					break;
				case 303 :
					szVersion = HARUKA.GetVersion();
					break;
				case 304 :
					szVersion = SAYAKA.GetVersion();
					break;
				case 305 :
					szVersion = RYO.GetVersion();
					break;
				case 306 :
					szVersion = HIKARI.GetVersion();
					break;
				case 307 :
					szVersion = TAKERU.GetVersion();
					break;
				case 400 :
					szVersion = VIOLETA.GetVersion();
					break;
				case 401 :
					szVersion = FRANCISCO.GetVersion();
					break;
				case 402 :
					szVersion = GLORIA.GetVersion();
					break;
				default :
					break;
			}
		}
		catch( Exception e )
		{
			// Only Exception subclasses are wrapped here. An Error thrown while loading or running
			// the speaker class, including NoClassDefFoundError, passes through unwrapped, because
			// this method has no Error handler as the load methods do.
			throw new VwException( e );
		}

		return szVersion;
	}

	/**
	 * Returns the size value reported by the selected speaker class. The -1 starting value serves
	 * as the result both for IDs of zero or less and for positive IDs that match no case. The ID
	 * 16, for example, returns -1 without any speaker being called.
	 */
	public int vtGetDBSize(int a_nSpeakerID) throws VwException
	{
		// Initialised before the guard so that the early return and the default branch give the
		// same -1.
		int				nDBSize = -1;
		
		if (a_nSpeakerID <= 0)
		{
			
			setLog(2, TAG, "vtGetDBSize() : speakerID <= 0");			
			return nDBSize;
		}
		
		try
		{
			switch( a_nSpeakerID )
			{
				case 3 :
					nDBSize = JUNWOO.GetDBSize();
					break;
				case 8 :
					nDBSize = SUJIN.GetDBSize();
					break;
				case 200 :
					nDBSize = LILY.GetDBSize();
					break;
				case 600 :
					nDBSize = CHLOE.GetDBSize();
					break;
				case 100 :
					nDBSize = KATE.GetDBSize();
					break;				
				case 101 :
					nDBSize = PAUL.GetDBSize();
					break;
				case 500 :
					nDBSize = BRIDGET.GetDBSize();
					break;
				case 501 :
					nDBSize = HUGH.GetDBSize();
					break;
				case 10 :
					nDBSize = YUMI.GetDBSize();
					break;
				case 11 :
					nDBSize = GYURI.GetDBSize();
					break;
				case 12 :
					nDBSize = DAYOUNG.GetDBSize();
					break;
				case 13 :
					nDBSize = CHORONG.GetDBSize();
					break;
				case 14 :
					nDBSize = HYERYUN.GetDBSize();
					break;
				case 15 :
					nDBSize = HYUNA.GetDBSize();
					break;
				case 17 :
					nDBSize = JIMIN.GetDBSize();
					break;
				case 18 :
					nDBSize = JIHUN.GetDBSize();
					break;
				case 19 :
					nDBSize = SENA.GetDBSize();
					break;
				case 20 :
					nDBSize = YURA.GetDBSize();
					break;
				case 21 :
					nDBSize = MARU.GetDBSize();
					break;
				case 103 :
					nDBSize = JULIE.GetDBSize();
					break;
				case 104 :
					nDBSize = JAMES.GetDBSize();
					break;
				case 105 :
					nDBSize = ASHLEY.GetDBSize();
					break;
				case 202 :
					nDBSize = HUI.GetDBSize();
					break;
				case 203 :
					nDBSize = LIANG.GetDBSize();
					break;
				case 204 :
					nDBSize = HONG.GetDBSize();
					break;
				case 205 :
					nDBSize = QIANG.GetDBSize();
					break;
				case 301 :
					nDBSize = SHOW.GetDBSize();
					break;
				case 302 :
					nDBSize = MISAKI.GetDBSize();
					break;
				case 303 :
					nDBSize = HARUKA.GetDBSize();
					break;
				case 304 :
					nDBSize = SAYAKA.GetDBSize();
					break;
				case 305 :
					nDBSize = RYO.GetDBSize();
					break;
				case 306 :
					nDBSize = HIKARI.GetDBSize();
					break;
				case 307 :
					nDBSize = TAKERU.GetDBSize();
					break;
				case 400 :
					nDBSize = VIOLETA.GetDBSize();
					break;
				case 401 :
					nDBSize = FRANCISCO.GetDBSize();
					break;
				case 402 :
					nDBSize = GLORIA.GetDBSize();
					break;
				default :
					break;
			}
		}
		catch( Exception e )
		{
			throw new VwException( e );
		}
		
		return nDBSize;
	}

	/**
	 * Loads the engine for one speaker from a database path and a license key held in memory, and
	 * returns the speaker's status code. IDs of zero or less give -7 before any speaker is
	 * touched. A positive ID that matches no case keeps the starting value 11, so the two
	 * invalid-ID paths return different codes. The path and key are passed through unchanged.
	 */
	public int vtLOADTTS(String a_szEngineDBPath,int a_nSpeakerID, byte[] a_byLicenseKey) throws VwException
	{
		// Starting value returned when a positive ID matches no case. The same literal is what
		// vtLOADTTSEXT returns when reading the license file fails.
		int nRtn = 11;

		setLog(0, TAG, "vtLOADTTS() : DB Path : ", a_szEngineDBPath, ", speakerID : ", a_nSpeakerID);	

		// Checked after the entry log, so even a rejected call leaves a trace line with its
		// database path and ID.
		if (a_nSpeakerID <= 0)
		{
			
			setLog(2, TAG, "vtLOADTTS() : speakerID <= 0");

			return -7;
		}
				
		try
		{
			switch( a_nSpeakerID )
			{
				case 3 :
					nRtn = JUNWOO.LOADTTS( a_szEngineDBPath, a_byLicenseKey );	
					break;
				case 8 :
					nRtn = SUJIN.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 200 :
					nRtn = LILY.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 600 :
					nRtn = CHLOE.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 100 :
					nRtn = KATE.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;				
				case 101 :
					nRtn = PAUL.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 500 :
					nRtn = BRIDGET.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 501 :
					nRtn = HUGH.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 10 :
					nRtn = YUMI.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 11 :
					nRtn = GYURI.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 12 :
					nRtn = DAYOUNG.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 13 :
					nRtn = CHORONG.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 14 :
					nRtn = HYERYUN.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 15 :
					nRtn = HYUNA.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 17 :
					nRtn = JIMIN.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 18 :
					nRtn = JIHUN.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 19 :
					nRtn = SENA.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 20 :
					nRtn = YURA.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 21 :
					nRtn = MARU.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 103 :
					nRtn = JULIE.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 104 :				
					nRtn = JAMES.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 105 :				
					nRtn = ASHLEY.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 202 :
					nRtn = HUI.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 203 :
					nRtn = LIANG.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;					
				case 204 :
					nRtn = HONG.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 205 :
					nRtn = QIANG.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 301 :				
					nRtn = SHOW.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 302 :				
					nRtn = MISAKI.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 303 :				
					nRtn = HARUKA.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 304 :				
					nRtn = SAYAKA.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;												
				case 305 :				
					nRtn = RYO.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 306 :				
					nRtn = HIKARI.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 307 :				
					nRtn = TAKERU.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 400 :				
					nRtn = VIOLETA.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 401 :				
					nRtn = FRANCISCO.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				case 402 :				
					nRtn = GLORIA.LOADTTS( a_szEngineDBPath, a_byLicenseKey );
					break;
				default :
					break;
			}
		}
		catch( Exception e )
		{
			throw new VwException( e );
		}
		catch( NoClassDefFoundError e )
		{
			throw new VwException( e );
		}
		
		return nRtn;
	}
	
	/**
	 * Like vtLOADTTS, but first reads the license bytes from a file through
	 * CheckLicenseCertification, using the stored context. The ID check comes first, so an ID of
	 * zero or less returns -7 without opening the file. A positive but unmatched ID, such as 16,
	 * still reads the file and then returns 11.
	 */
	public int vtLOADTTSEXT(String a_szEngineDBPath,int a_nSpeakerID, String a_szLicenseFilePath) throws VwException
	{
		int nRtn = 11;

		  
		byte[] license = null;
		
		setLog(0, TAG, "vtLOADTTSEXT() : DB Path : ", a_szEngineDBPath, ", speakerID : ", a_nSpeakerID);
		if (a_nSpeakerID <= 0)
		{
			
			setLog(2, TAG, "vtLOADTTSEXT() : speakerID <= 0");

			return -7;
		}
        // A VwCertificateException ends the method here with 11, so no speaker class is called.
        // Its error code and message are only logged. Other exceptions from getCertLicense are not
        // caught here and propagate as they are.
        try {
            license = CheckLicenseCertification.getCertLicense(mContext, a_szLicenseFilePath);
        } catch (VwCertificateException  e1) {
			setLog(2, TAG, "vtLOADTTSEXT() : CheckLicenseCertification.getCertLicense()");
			setLog(2, TAG, "vtLOADTTSEXT() : Error Code : ", e1.errorCode, ", Error Message : ", e1.errorMessage);
            return 11;
        }
        
        // A null result does not stop the load. It is only logged, and null is then handed to the
        // speaker class as the license.
        if(license == null)
        {
        	setLog(2, TAG, "vtLOADTTSEXT() : license == null");
        }
        else
        {
        	// The message is built into a single String, so this binds to the setLog(int, String,
        	// String) overload. It is logged at level 2 even though the license was read.
        	setLog(2, TAG, "vtLOADTTSEXT() : Llicense length : "+license.length);
        }
        
		try
		{
			switch( a_nSpeakerID )
			{
				case 3 :
					// The license may be null at this point, as noted above; what that means is up
					// to the speaker's LOADTTSEXT.
					nRtn = JUNWOO.LOADTTSEXT( a_szEngineDBPath, license );	
					break;
				case 8 :
					nRtn = SUJIN.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 200 :
					nRtn = LILY.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 600 :
					nRtn = CHLOE.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 100 :
					nRtn = KATE.LOADTTSEXT( a_szEngineDBPath, license );
					break;				
				case 101 :
					nRtn = PAUL.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 500 :
					nRtn = BRIDGET.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 501 :
					nRtn = HUGH.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 10 :
					nRtn = YUMI.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 11 :
					nRtn = GYURI.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 12 :
					nRtn = DAYOUNG.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 13 :
					nRtn = CHORONG.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 14 :
					nRtn = HYERYUN.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 15 :
					nRtn = HYUNA.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 17 :
					nRtn = JIMIN.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 18 :
					nRtn = JIHUN.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 19 :
					nRtn = SENA.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 20 :
					nRtn = YURA.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 21 :
					nRtn = MARU.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 103 :
					nRtn = JULIE.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 104 :				
					nRtn = JAMES.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 105 :				
					nRtn = ASHLEY.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 202 :
					nRtn = HUI.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 203 :
					nRtn = LIANG.LOADTTSEXT( a_szEngineDBPath, license );
					break;					
				case 204 :
					nRtn = HONG.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 205 :
					nRtn = QIANG.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 301 :				
					nRtn = SHOW.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 302 :				
					nRtn = MISAKI.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 303 :				
					nRtn = HARUKA.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 304 :				
					nRtn = SAYAKA.LOADTTSEXT( a_szEngineDBPath, license );
					break;												
				case 305 :				
					nRtn = RYO.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 306 :				
					nRtn = HIKARI.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 307 :				
					nRtn = TAKERU.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 400 :				
					nRtn = VIOLETA.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 401 :				
					nRtn = FRANCISCO.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				case 402 :				
					nRtn = GLORIA.LOADTTSEXT( a_szEngineDBPath, license );
					break;
				default :
					break;
			}
		}
		catch( Exception e )
		{
			throw new VwException( e );
		}
		catch( NoClassDefFoundError e )
		{
			throw new VwException( e );
		}
		
		return nRtn;
	}

	/**
	 * Unloads the selected speaker and returns nothing. An ID of zero or less, or a positive ID
	 * with no case, returns quietly after logging. So the caller cannot tell from the call whether
	 * any speaker was unloaded. Exceptions from the speaker are wrapped in VwException, but Errors
	 * are not.
	 */
	public void vtUNLOADTTS(int a_nSpeakerID) throws VwException
	{
		setLog(0, TAG, "vtUNLOADTTS() : speakerID : ", a_nSpeakerID);
		
		if (a_nSpeakerID <= 0)
		{
			
			setLog(2, TAG, "vtUNLOADTTS() : UNLOADTTS Fail : speakerID <= 0");

			// Returns without throwing, unlike a speaker failure, which throws VwException.
			return;
		}
		
		try
		{
			switch( a_nSpeakerID )
			{
				case 3 :
					JUNWOO.UNLOADTTS();
					break;
				case 8 :
					SUJIN.UNLOADTTS();
					break;
				case 200 :
					LILY.UNLOADTTS();
					break;
				case 600 :
					CHLOE.UNLOADTTS();
					break;
				case 100 :
					KATE.UNLOADTTS();
					break;				
				case 101 :
					PAUL.UNLOADTTS();
					break;
				case 500 :
					BRIDGET.UNLOADTTS();
					break;
				case 501 :
					HUGH.UNLOADTTS();
					break;
				case 10 :
					YUMI.UNLOADTTS();
					break;
				case 11 :
					GYURI.UNLOADTTS();
					break;
				case 12 :
					DAYOUNG.UNLOADTTS();
					break;
				case 13 :
					CHORONG.UNLOADTTS();
					break;
				case 14 :
					HYERYUN.UNLOADTTS();
					break;
				case 15 :
					HYUNA.UNLOADTTS();
					break;
				case 17 :
					JIMIN.UNLOADTTS();
					break;
				case 18 :
					JIHUN.UNLOADTTS();
					break;
				case 19 :
					SENA.UNLOADTTS();
					break;
				case 20 :
					YURA.UNLOADTTS();
					break;
				case 21 :
					MARU.UNLOADTTS();
					break;
				case 103 :
					JULIE.UNLOADTTS();
					break;
				case 104 :				
					JAMES.UNLOADTTS();
					break;
				case 105 :				
					ASHLEY.UNLOADTTS();
					break;
				case 202 :
					HUI.UNLOADTTS();
					break;
				case 203 :
					LIANG.UNLOADTTS();
					break;					
				case 204 :
					HONG.UNLOADTTS();
					break;
				case 205 :
					QIANG.UNLOADTTS();
					break;
				case 301 :				
					SHOW.UNLOADTTS();
					break;
				case 302 :				
					MISAKI.UNLOADTTS();
					break;
				case 303 :				
					HARUKA.UNLOADTTS();
					break;
				case 304 :				
					SAYAKA.UNLOADTTS();
					break;
				case 305 :				
					RYO.UNLOADTTS();
					break;
				case 306 :				
					HIKARI.UNLOADTTS();
					break;
				case 307 :				
					TAKERU.UNLOADTTS();
					break;
				case 400 :				
					VIOLETA.UNLOADTTS();
					break;
				case 401 :				
					FRANCISCO.UNLOADTTS();
					break;
				case 402 :				
					GLORIA.UNLOADTTS();
					break;									
				default :
					break;
			}
		}
		catch( Exception e )
		{
			throw new VwException( e );
		}

		return;
	}

	/**
	 * Loads a user dictionary file into the given dictionary slot of the selected speaker and
	 * returns the speaker's status. The slot index and file name are passed through unchecked. The
	 * only validation here is the speaker ID.
	 */
	public int vtLOADUserDict(int a_nSpeakerID,int a_nDictIdx, String a_szUserDictFileName) throws VwException
	{
		// The same -4 is returned for an ID of zero or less and for an unmatched positive ID. Only
		// the speaker's own result can differ from it.
		int nRtn = -4;
		
		setLog(0, TAG, "vtLOADUserDict() : dictidx : ", a_nDictIdx, ", speakerID : ", a_nSpeakerID, ", filename : ", a_szUserDictFileName);
		
		if (a_nSpeakerID <= 0)
		{
			
			setLog(2, TAG, "vtLOADUserDict() : speakerID <= 0");
	
			return -4;
		}

		try
		{
			switch( a_nSpeakerID )
			{
				case 3 :
					nRtn = JUNWOO.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 8 :
					nRtn = SUJIN.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 200 :
					nRtn = LILY.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 600 :
					nRtn = CHLOE.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 100 :
					nRtn = KATE.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;				
				case 101 :
					nRtn = PAUL.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 500 :
					nRtn = BRIDGET.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 501 :
					nRtn = HUGH.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 10 :
					nRtn = YUMI.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 11 :
					nRtn = GYURI.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 12 :
					nRtn = DAYOUNG.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 13 :
					nRtn = CHORONG.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 14 :
					nRtn = HYERYUN.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 15 :
					nRtn = HYUNA.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 17 :
					nRtn = JIMIN.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 18 :
					nRtn = JIHUN.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 19 :
					nRtn = SENA.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 20 :
					nRtn = YURA.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 21 :
					nRtn = MARU.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 103 :
					nRtn = JULIE.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 104 :				
					nRtn = JAMES.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 105 :				
					nRtn = ASHLEY.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 202 :
					nRtn = HUI.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;				
				case 203 :
					nRtn = LIANG.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;					
				case 204 :
					nRtn = HONG.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 205 :
					nRtn = QIANG.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;	
				case 301 :				
					nRtn = SHOW.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 302 :				
					nRtn = MISAKI.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 303 :				
					nRtn = HARUKA.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 304 :				
					nRtn = SAYAKA.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;				
				case 305 :				
					nRtn = RYO.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 306 :				
					nRtn = HIKARI.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 307 :				
					nRtn = TAKERU.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 400 :				
					nRtn = VIOLETA.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 401 :				
					nRtn = FRANCISCO.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;
				case 402 :				
					nRtn = GLORIA.LOADUserDict( a_nDictIdx, a_szUserDictFileName );
					break;									
				default :
					break;
			}
		}
		catch( Exception e )
		{
			throw new VwException( e );
		}

		return nRtn;
	}
	
	/**
	 * Frees the user dictionary in the given slot for the selected speaker and returns the
	 * speaker's status. It returns -3 both for IDs of zero or less and for unmatched positive IDs.
	 * The slot index is not checked here, so out-of-range slots are handled, if at all, by the
	 * speaker class.
	 */
	public int vtUNLOADUserDict(int a_nSpeakerID,int a_nDictIdx) throws VwException
	{
		int nRtn = -3;

		setLog(0, TAG, "vtUNLOADUserDict() : dictidx : ", a_nDictIdx, ", speakerID : ", a_nSpeakerID);
		
		if (a_nSpeakerID <= 0)
		{
			
			setLog(2, TAG, "vtUNLOADUserDict() : speakerID <= 0");
	
			return -3;
		}
		
		
		try
		{
			switch( a_nSpeakerID )
			{
				case 3 :
					nRtn = JUNWOO.UNLOADUserDict( a_nDictIdx );
					break;
				case 8 :
					nRtn = SUJIN.UNLOADUserDict( a_nDictIdx );
					break;
				case 200 :
					nRtn = LILY.UNLOADUserDict( a_nDictIdx );
					break;
				case 600 :
					nRtn = CHLOE.UNLOADUserDict( a_nDictIdx );
					break;
				case 100 :
					nRtn = KATE.UNLOADUserDict( a_nDictIdx );
					break;				
				case 101 :
					nRtn = PAUL.UNLOADUserDict( a_nDictIdx );
					break;
				case 500 :
					nRtn = BRIDGET.UNLOADUserDict( a_nDictIdx );
					break;
				case 501 :
					nRtn = HUGH.UNLOADUserDict( a_nDictIdx );
					break;
				case 10 :
					nRtn = YUMI.UNLOADUserDict( a_nDictIdx );
					break;
				case 11 :
					nRtn = GYURI.UNLOADUserDict( a_nDictIdx );
					break;
				case 12 :
					nRtn = DAYOUNG.UNLOADUserDict( a_nDictIdx );
					break;
				case 13 :
					nRtn = CHORONG.UNLOADUserDict( a_nDictIdx );
					break;
				case 14 :
					nRtn = HYERYUN.UNLOADUserDict( a_nDictIdx );
					break;
				case 15 :
					nRtn = HYUNA.UNLOADUserDict( a_nDictIdx );
					break;
				case 17 :
					nRtn = JIMIN.UNLOADUserDict( a_nDictIdx );
					break;
				case 18 :
					nRtn = JIHUN.UNLOADUserDict( a_nDictIdx );
					break;
				case 19 :
					nRtn = SENA.UNLOADUserDict( a_nDictIdx );
					break;
				case 20 :
					nRtn = YURA.UNLOADUserDict( a_nDictIdx );
					break;
				case 21 :
					nRtn = MARU.UNLOADUserDict( a_nDictIdx );
					break;
				case 103 :
					nRtn = JULIE.UNLOADUserDict( a_nDictIdx );
					break;
				case 104 :				
					nRtn = JAMES.UNLOADUserDict( a_nDictIdx );
					break;
				case 105 :				
					nRtn = ASHLEY.UNLOADUserDict( a_nDictIdx );
					break;
				case 202 :
					nRtn = HUI.UNLOADUserDict( a_nDictIdx );
					break;	
				case 203 :
					nRtn = LIANG.UNLOADUserDict( a_nDictIdx );
					break;					
				case 204 :
					nRtn = HONG.UNLOADUserDict( a_nDictIdx );
					break;
				case 205 :
					nRtn = QIANG.UNLOADUserDict( a_nDictIdx );
					break;
				case 301 :				
					nRtn = SHOW.UNLOADUserDict( a_nDictIdx );
					break;
				case 302 :				
					nRtn = MISAKI.UNLOADUserDict( a_nDictIdx );
					break;
				case 303 :				
					nRtn = HARUKA.UNLOADUserDict( a_nDictIdx );
					break;
				case 304 :				
					nRtn = SAYAKA.UNLOADUserDict( a_nDictIdx );
					break;
				case 305 :				
					nRtn = RYO.UNLOADUserDict( a_nDictIdx );
					break;
				case 306 :				
					nRtn = HIKARI.UNLOADUserDict( a_nDictIdx );
					break;
				case 307 :				
					nRtn = TAKERU.UNLOADUserDict( a_nDictIdx );
					break;	
				case 400 :				
					nRtn = VIOLETA.UNLOADUserDict( a_nDictIdx );
					break;
				case 401 :				
					nRtn = FRANCISCO.UNLOADUserDict( a_nDictIdx );
					break;
				case 402 :				
					nRtn = GLORIA.UNLOADUserDict( a_nDictIdx );
					break;									
				default :
					break;
			}
		}
		catch( Exception e )
		{
			throw new VwException( e );
		}

		return nRtn;
	}

	/**
	 * Synthesises the text into a file named by the caller, in the given audio format, with pitch,
	 * speed, volume, pause and dictionary index. Returns the speaker's status. Returns -7 when the
	 * ID is zero or less or matches no case. A null text or file name is passed straight to the
	 * speaker, since only the ID is validated here.
	 */
	public int vtTextToFile(int a_nSpeakerID, int a_nAudioFormatType, String a_szText, String a_szFileName, int a_nPitch, int a_nSpeed, int a_nVolume, int a_nParenthesis, int a_nDictIdx) throws VwException
	{
		int nRtn = -7;

		// Only the text length is logged, not the text itself. A null text logs a size of 0
		// instead of throwing, because of the ternary.
		setLog(0, TAG, "vtTextToFile() : Audio Format : ", a_nAudioFormatType, ", speakerID : ", a_nSpeakerID, ", fileName : ", a_szFileName, ", pitch : ", a_nPitch, ", speed : ", a_nSpeed, ", volume : ", a_nVolume, ", pause : ", a_nParenthesis, ", dictidx : ", a_nDictIdx, ", text size : ", ((a_szText == null)?0:a_szText.length()));
		
		if (a_nSpeakerID <= 0)
		{
			
			setLog(2, TAG, "vtTextToFile() : speakerID <= 0");
	
			return -7;
		}
		
		
		try
		{
			switch( a_nSpeakerID )
			{
				case 3 :
					// Every speaker case passes the same trailing -1 after the dictionary index.
					// This wrapper offers no way to choose another value for that argument.
					nRtn = JUNWOO.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 8 :
					nRtn = SUJIN.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 200 :
					nRtn = LILY.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 600 :
					nRtn = CHLOE.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 100 :
					nRtn = KATE.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;				
				case 101 :
					nRtn = PAUL.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 500 :
					nRtn = BRIDGET.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 501 :
					nRtn = HUGH.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;				
				case 10 :
					nRtn = YUMI.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 11 :
					nRtn = GYURI.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 12 :
					nRtn = DAYOUNG.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 13 :
					nRtn = CHORONG.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 14 :
					nRtn = HYERYUN.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 15 :
					nRtn = HYUNA.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 17 :
					nRtn = JIMIN.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 18 :
					nRtn = JIHUN.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 19 :
					nRtn = SENA.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 20 :
					nRtn = YURA.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 21 :
					nRtn = MARU.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 103 :
					nRtn = JULIE.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 104 :				
					nRtn = JAMES.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 105 :				
					nRtn = ASHLEY.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 202 :
					nRtn = HUI.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;				
				case 203 :
					nRtn = LIANG.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;				
				case 204 :
					nRtn = HONG.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 205 :
					nRtn = QIANG.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;			
				case 301 :				
					nRtn = SHOW.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 302 :				
					nRtn = MISAKI.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 303 :				
					nRtn = HARUKA.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 304 :				
					nRtn = SAYAKA.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;				
				case 305 :				
					nRtn = RYO.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 306 :				
					nRtn = HIKARI.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 307 :				
					nRtn = TAKERU.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 400 :				
					nRtn = VIOLETA.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 401 :				
					nRtn = FRANCISCO.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 402 :				
					nRtn = GLORIA.TextToFile( a_nAudioFormatType, a_szText, a_szFileName, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;									
				default :
					break;
			}
		}
		catch( Exception e )
		{
			throw new VwException( e );
		}

		return nRtn;
	}
	
	/**
	 * Synthesises text and returns the audio as a byte array instead of writing a file. It returns
	 * null when the ID is zero or less, when the ID matches no case, or when the speaker itself
	 * returns null. After the call it makes a second dispatch, to vtTextToBufferRTN, purely so the
	 * speaker's status can be logged. That status is not returned, so callers who need it must
	 * call vtTextToBufferRTN themselves.
	 */
	public byte[] vtTextToBuffer(int a_nSpeakerID, int a_nAudioFormatType, String a_szText, int a_nTextOption, int a_nPitch, int a_nSpeed, int a_nVolume, int a_nParenthesis, int a_nDictIdx) throws VwException
	{
		byte[]	abyPCM = null;

		setLog(0, TAG, "vtTextToBuffer() : Audio Format : ", a_nAudioFormatType, ", speakerID : ", a_nSpeakerID, ", pitch : ", a_nPitch, ", speed : ", a_nSpeed, ", volume : ", a_nVolume, ", pause : ", a_nParenthesis, ", dictidx : ", a_nDictIdx, ", text size : ", ((a_szText == null)?0:a_szText.length()));
		
		if (a_nSpeakerID <= 0)
		{
			
			setLog(2, TAG, "vtTextToBuffer() : speakerID <= 0");
	
			// Returns before the trace of PCM size and status, so an invalid ID produces only the
			// level-2 line.
			return abyPCM;
		}
		
		
		try
		{
			switch( a_nSpeakerID )
			{
				case 3 :
					abyPCM = JUNWOO.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 8 :
					abyPCM = SUJIN.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 200 :
					abyPCM = LILY.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 600 :
					abyPCM = CHLOE.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 100 :
					abyPCM = KATE.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;				
				case 101 :
					abyPCM = PAUL.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 500 :
					abyPCM = BRIDGET.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 501 :
					abyPCM = HUGH.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 10 :
					abyPCM = YUMI.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 11 :
					abyPCM = GYURI.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 12 :
					abyPCM = DAYOUNG.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 13 :
					abyPCM = CHORONG.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 14 :
					abyPCM = HYERYUN.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 15 :
					abyPCM = HYUNA.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 17 :
					abyPCM = JIMIN.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 18 :
					abyPCM = JIHUN.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 19 :
					abyPCM = SENA.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 20 :
					abyPCM = YURA.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 21 :
					abyPCM = MARU.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 103 :
					abyPCM = JULIE.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 104 :				
					abyPCM = JAMES.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 105 :				
					abyPCM = ASHLEY.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 202 :
					abyPCM = HUI.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;	
				case 203 :
					abyPCM = LIANG.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;					
				case 204 :
					abyPCM = HONG.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 205 :
					abyPCM = QIANG.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 301 :				
					abyPCM = SHOW.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 302 :				
					abyPCM = MISAKI.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 303 :				
					abyPCM = HARUKA.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 304 :				
					abyPCM = SAYAKA.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;				
				case 305 :				
					abyPCM = RYO.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 306 :				
					abyPCM = HIKARI.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 307 :				
					abyPCM = TAKERU.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 400 :				
					abyPCM = VIOLETA.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 401 :				
					abyPCM = FRANCISCO.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;
				case 402 :				
					abyPCM = GLORIA.TextToBuffer( a_nAudioFormatType, a_szText, a_nTextOption, a_nPitch, a_nSpeed, a_nVolume, a_nParenthesis, a_nDictIdx, -1 );
					break;									
				default :
					break;
			}
			
			// A null buffer is logged, not treated as an error. The length log covers the non-null
			// case, such as a 32000-byte result logging "TTS PCM Size : 32000".
			if ( abyPCM  == null )
				setLog(0, TAG, "vtTextToBuffer() : Frame Flag : ", a_nTextOption,  " : TTS PCM is Null");
			else
				setLog(0, TAG, "vtTextToBuffer() : Frame Flag : ", a_nTextOption,  " : TTS PCM Size : ", abyPCM.length);
			
			// Calls vtTextToBufferRTN with the same ID. That method switches again and asks the
			// speaker class for its status right after this TextToBuffer call. Because the call
			// sits inside the try, a failure there also surfaces as VwException, even if synthesis
			// succeeded.
			setLog(0, TAG, "vtTextToBuffer() : Return Value : ", vtTextToBufferRTN(a_nSpeakerID));
		}
		catch( Exception e )
		{
			throw new VwException( e );
		}

		return abyPCM;
	}
	
	/**
	 * Returns the status the selected speaker class reports for its last buffer synthesis. The two
	 * invalid cases return different codes: -9 for an ID of zero or less, and -1 for a positive ID
	 * that matches no case. Callers can use this to tell the two apart.
	 */
	public int vtTextToBufferRTN(int a_nSpeakerID) throws VwException
	{
		int nRtn = -1;
		
		if (a_nSpeakerID <= 0)
		{
			
			setLog(2, TAG, "vtTextToBufferRTN() : speakerID <= 0 : speakerID : ", a_nSpeakerID);
			// Unlike the other dispatch methods, this early return does not reuse the initial nRtn
			// value.
			return -9;
		}
		
		
		try
		{
			switch( a_nSpeakerID )
			{
				case 3 :
					nRtn = JUNWOO.TextToBufferRTN();
					break;
				case 8 :
					nRtn = SUJIN.TextToBufferRTN();
					break;
				case 200 :
					nRtn = LILY.TextToBufferRTN();
					break;
				case 600 :
					nRtn = CHLOE.TextToBufferRTN();
					break;
				case 100 :
					nRtn = KATE.TextToBufferRTN();
					break;				
				case 101 :
					nRtn = PAUL.TextToBufferRTN();
					break;
				case 500 :
					nRtn = BRIDGET.TextToBufferRTN();
					break;
				case 501 :
					nRtn = HUGH.TextToBufferRTN();
					break;
				case 10 :
					nRtn = YUMI.TextToBufferRTN();
					break;
				case 11 :
					nRtn = GYURI.TextToBufferRTN();
					break;
				case 12 :
					nRtn = DAYOUNG.TextToBufferRTN();
					break;
				case 13 :
					nRtn = CHORONG.TextToBufferRTN();
					break;
				case 14 :
					nRtn = HYERYUN.TextToBufferRTN();
					break;
				case 15 :
					nRtn = HYUNA.TextToBufferRTN();
					break;
				case 17 :
					nRtn = JIMIN.TextToBufferRTN();
					break;
				case 18 :
					nRtn = JIHUN.TextToBufferRTN();
					break;
				case 19 :
					nRtn = SENA.TextToBufferRTN();
					break;
				case 20 :
					nRtn = YURA.TextToBufferRTN();
					break;
				case 21 :
					nRtn = MARU.TextToBufferRTN();
					break;
				case 103 :
					nRtn = JULIE.TextToBufferRTN();
					break;
				case 104 :				
					nRtn = JAMES.TextToBufferRTN();
					break;
				case 105 :				
					nRtn = ASHLEY.TextToBufferRTN();
					break;
				case 202 :
					nRtn = HUI.TextToBufferRTN();
					break;
				case 203 :
					nRtn = LIANG.TextToBufferRTN();
					break;					
				case 204 :
					nRtn = HONG.TextToBufferRTN();
					break;
				case 205 :
					nRtn = QIANG.TextToBufferRTN();
					break;
				case 301 :				
					nRtn = SHOW.TextToBufferRTN();
					break;
				case 302 :				
					nRtn = MISAKI.TextToBufferRTN();
					break;
				case 303 :				
					nRtn = HARUKA.TextToBufferRTN();
					break;
				case 304 :				
					nRtn = SAYAKA.TextToBufferRTN();
					break;
				case 305 :				
					nRtn = RYO.TextToBufferRTN();
					break;
				case 306 :				
					nRtn = HIKARI.TextToBufferRTN();
					break;
				case 307 :				
					nRtn = TAKERU.TextToBufferRTN();
					break;
				case 400 :				
					nRtn = VIOLETA.TextToBufferRTN();
					break;
				case 401 :				
					nRtn = FRANCISCO.TextToBufferRTN();
					break;
				case 402 :				
					nRtn = GLORIA.TextToBufferRTN();
					break;									
				default :
					break;
			}
		}
		catch( Exception e )
		{
			throw new VwException( e );
		}

		return nRtn;
	}

	/**
	 * Passes a number to the selected speaker's SetParenthesisCharNumber; the entry log labels it
	 * nByte. Nothing is returned and the value is not range-checked here. An invalid or unmatched
	 * ID leaves every speaker untouched, with only a log line as evidence.
	 */
	public void vtSetParenthesisCharNumber(int a_nSpeakerID, int a_nNumber) throws VwException
	{
		setLog(0, TAG, "vtSetParenthesisCharNumber() : nByte : ", a_nNumber, ", speakerID : ", a_nSpeakerID);
		
		if (a_nSpeakerID <= 0)
		{
			
			setLog(2, TAG, "vtSetParenthesisCharNumber() : speakerID <= 0");
	
			return;
		}
		
		try
		{
			switch( a_nSpeakerID )
			{
				case 3 :
					JUNWOO.SetParenthesisCharNumber(a_nNumber);
					break;
				case 8 :
					SUJIN.SetParenthesisCharNumber(a_nNumber);
					break;
				case 200 :
					LILY.SetParenthesisCharNumber(a_nNumber);
					break;
				case 600 :
					CHLOE.SetParenthesisCharNumber(a_nNumber);
					break;
				case 100 :
					KATE.SetParenthesisCharNumber(a_nNumber);
					break;				
				case 101 :
					PAUL.SetParenthesisCharNumber(a_nNumber);
					break;
				case 500 :
					BRIDGET.SetParenthesisCharNumber(a_nNumber);
					break;
				case 501 :
					HUGH.SetParenthesisCharNumber(a_nNumber);
					break;
				case 10 :
					YUMI.SetParenthesisCharNumber(a_nNumber);
					break;
				case 11 :
					GYURI.SetParenthesisCharNumber(a_nNumber);
					break;
				case 12 :
					DAYOUNG.SetParenthesisCharNumber(a_nNumber);
					break;
				case 13 :
					CHORONG.SetParenthesisCharNumber(a_nNumber);
					break;
				case 14 :
					HYERYUN.SetParenthesisCharNumber(a_nNumber);
					break;
				case 15 :
					HYUNA.SetParenthesisCharNumber(a_nNumber);
					break;
				case 17 :
					JIMIN.SetParenthesisCharNumber(a_nNumber);
					break;
				case 18 :
					JIHUN.SetParenthesisCharNumber(a_nNumber);
					break;
				case 19 :
					SENA.SetParenthesisCharNumber(a_nNumber);
					break;
				case 20 :
					YURA.SetParenthesisCharNumber(a_nNumber);
					break;
				case 21 :
					MARU.SetParenthesisCharNumber(a_nNumber);
					break;
				case 103 :
					JULIE.SetParenthesisCharNumber(a_nNumber);
					break;
				case 104 :				
					JAMES.SetParenthesisCharNumber(a_nNumber);
					break;
				case 105 :				
					ASHLEY.SetParenthesisCharNumber(a_nNumber);
					break;
				case 202 :
					HUI.SetParenthesisCharNumber(a_nNumber);
					break;	
				case 203 :
					LIANG.SetParenthesisCharNumber(a_nNumber);
					break;					
				case 204 :
					HONG.SetParenthesisCharNumber(a_nNumber);
					break;
				case 205 :
					QIANG.SetParenthesisCharNumber(a_nNumber);
					break;
				case 301 :				
					SHOW.SetParenthesisCharNumber(a_nNumber);
					break;
				case 302 :				
					MISAKI.SetParenthesisCharNumber(a_nNumber);
					break;
				case 303 :				
					HARUKA.SetParenthesisCharNumber(a_nNumber);
					break;
				case 304 :				
					SAYAKA.SetParenthesisCharNumber(a_nNumber);
					break;
				case 305 :				
					RYO.SetParenthesisCharNumber(a_nNumber);
					break;
				case 306 :				
					HIKARI.SetParenthesisCharNumber(a_nNumber);
					break;
				case 307 :				
					TAKERU.SetParenthesisCharNumber(a_nNumber);
					break;
				case 400 :				
					VIOLETA.SetParenthesisCharNumber(a_nNumber);
					break;
				case 401 :				
					FRANCISCO.SetParenthesisCharNumber(a_nNumber);
					break;
				case 402 :				
					GLORIA.SetParenthesisCharNumber(a_nNumber);
					break;									
				default :
					break;
			}
		}
		catch( Exception e )
		{
			throw new VwException( e );
		}

		return;
	}

	/**
	 * Sets pitch, speed, volume and pause on the selected speaker in one call. These are separate
	 * from the per-call values that vtTextToFile and vtTextToBuffer pass. How the two interact is
	 * decided by the speaker class. No argument is validated here except the speaker ID.
	 */
	public void vtSetPitchSpeedVolumePause(int a_nSpeakerID, int a_nPitch, int a_nSpeed, int a_nVolume, int a_nPause) throws VwException
	{
		setLog(0, TAG, "vtSetPitchSpeedVolumePause() : speakerID : ", a_nSpeakerID, ", pitch : ", a_nPitch, ", speed : ", a_nSpeed, ", volume : ", a_nVolume, ", pause : ", a_nPause);
		
		if (a_nSpeakerID <= 0)
		{
			
			setLog(2, TAG, "vtSetPitchSpeedVolumePause() : speakerID <= 0");
	
			return;
		}
		
		
		try
		{
			switch( a_nSpeakerID )
			{
				case 3 :
					JUNWOO.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 8 :
					SUJIN.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 200 :
					LILY.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 600 :
					CHLOE.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 100 :
					KATE.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;				
				case 101 :
					PAUL.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 500 :
					BRIDGET.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 501 :
					HUGH.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 10 :
					YUMI.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 11 :
					GYURI.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 12 :
					DAYOUNG.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 13 :
					CHORONG.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 14 :
					HYERYUN.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 15 :
					HYUNA.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 17 :
					JIMIN.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 18 :
					JIHUN.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 19 :
					SENA.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 20 :
					YURA.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 21 :
					MARU.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 103 :
					JULIE.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 104 :				
					JAMES.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 105 :				
					ASHLEY.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 202 :
					HUI.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;	
				case 203 :
					LIANG.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;					
				case 204 :
					HONG.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 205 :
					QIANG.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
					
				case 301 :				
					SHOW.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 302 :				
					MISAKI.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 303 :				
					HARUKA.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 304 :				
					SAYAKA.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 305 :				
					RYO.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 306 :				
					HIKARI.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 307 :				
					TAKERU.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 400 :				
					VIOLETA.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 401 :				
					FRANCISCO.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;
				case 402 :				
					GLORIA.SetPitchSpeedVolumePause(a_nPitch, a_nSpeed, a_nVolume, a_nPause);
					break;	
						
				default :
					break;
			}
		}
		catch( Exception e )
		{
			throw new VwException( e );
		}

		return;
	}

	/**
	 * Forwards a single pause value to the selected speaker's SetCommaPause. Like the other
	 * setters, it returns nothing and ignores invalid or unmatched IDs after logging. So a typo in
	 * the ID silently leaves the speaker's settings unchanged.
	 */
	public void vtSetCommaPause(int a_nSpeakerID, int a_nPause) throws VwException
	{
		setLog(0, TAG, "vtSetCommaPause() : speakerID : ", a_nSpeakerID, ", pause : ", a_nPause);
		
		if (a_nSpeakerID <= 0)
		{
			
			setLog(2, TAG, "vtSetCommaPause() : speakerID <= 0");
	
			return;
		}
		
		try
		{
			switch( a_nSpeakerID )
			{
				case 3 :
					JUNWOO.SetCommaPause(a_nPause);
					break;
				case 8 :
					SUJIN.SetCommaPause(a_nPause);
					break;
				case 200 :
					LILY.SetCommaPause(a_nPause);
					break;
				case 600 :
					CHLOE.SetCommaPause(a_nPause);
					break;
				case 100 :
					KATE.SetCommaPause(a_nPause);
					break;				
				case 101 :
					PAUL.SetCommaPause(a_nPause);
					break;
				case 500 :
					BRIDGET.SetCommaPause(a_nPause);
					break;
				case 501 :
					HUGH.SetCommaPause(a_nPause);
					break;
				case 10 :
					YUMI.SetCommaPause(a_nPause);
					break;
				case 11 :
					GYURI.SetCommaPause(a_nPause);
					break;
				case 12 :
					DAYOUNG.SetCommaPause(a_nPause);
					break;
				case 13 :
					CHORONG.SetCommaPause(a_nPause);
					break;
				case 14 :
					HYERYUN.SetCommaPause(a_nPause);
					break;
				case 15 :
					HYUNA.SetCommaPause(a_nPause);
					break;
				case 17 :
					JIMIN.SetCommaPause(a_nPause);
					break;
				case 18 :
					JIHUN.SetCommaPause(a_nPause);
					break;
				case 19 :
					SENA.SetCommaPause(a_nPause);
					break;
				case 20 :
					YURA.SetCommaPause(a_nPause);
					break;
				case 21 :
					MARU.SetCommaPause(a_nPause);
					break;
				case 103 :
					JULIE.SetCommaPause(a_nPause);
					break;
				case 104 :				
					JAMES.SetCommaPause(a_nPause);
					break;
				case 105 :				
					ASHLEY.SetCommaPause(a_nPause);
					break;
				case 202 :
					HUI.SetCommaPause(a_nPause);
					break;									
				case 203 :
					LIANG.SetCommaPause(a_nPause);
					break;					
				case 204 :
					HONG.SetCommaPause(a_nPause);
					break;
				case 205 :
					QIANG.SetCommaPause(a_nPause);
					break;
				case 301 :				
					SHOW.SetCommaPause(a_nPause);
					break;
				case 302 :				
					MISAKI.SetCommaPause(a_nPause);
					break;
				case 303 :				
					HARUKA.SetCommaPause(a_nPause);
					break;
				case 304 :				
					SAYAKA.SetCommaPause(a_nPause);
					break;
				case 305 :				
					RYO.SetCommaPause(a_nPause);
					break;
				case 306 :				
					HIKARI.SetCommaPause(a_nPause);
					break;
				case 307 :				
					TAKERU.SetCommaPause(a_nPause);
					break;
				case 400 :				
					VIOLETA.SetCommaPause(a_nPause);
					break;
				case 401 :				
					FRANCISCO.SetCommaPause(a_nPause);
					break;
				case 402 :				
					GLORIA.SetCommaPause(a_nPause);
					break;									
				default :
					break;
			}
		}
		catch( Exception e )
		{
			throw new VwException( e );
		}

		return;
	}

	/**
	 * Returns an information string from the selected speaker for a numbered request. Two checks
	 * run before any speaker is called: the ID must be positive, and the request must lie in 0 to
	 * 26 inclusive. A request of 27 or -1 returns null, and so does an unmatched ID such as 16.
	 */
	public String vtGetTTSInfo(int a_nSpeakerID, int a_nRequest) throws VwException
	{
		String szInfo = null;

		setLog(0, TAG, "vtGetTTSInfo() : speakerID : ", a_nSpeakerID, ", request : ", a_nRequest);
		
		if (a_nSpeakerID <= 0)
		{
			
			setLog(2, TAG, "vtGetTTSInfo() : speakerID <= 0");
	
			return szInfo;
		}
		
		// Both ends are inclusive, so 0 and 26 reach the speaker. The logged text names an error
		// constant, but the caller only receives null, the same as for a bad ID.
		if ((a_nRequest < 0) || (a_nRequest > 26))
		{
			setLog(2, TAG, "vtGetTTSInfo() : VT_INFO_ERROR_INVALID_REQUEST");
			
			return szInfo;
		}
		else
		{
			try
			{
				switch( a_nSpeakerID )
				{
					case 3 :
						szInfo = JUNWOO.GetTTSInfo( a_nRequest );
						break;
					case 8 :
						szInfo = SUJIN.GetTTSInfo( a_nRequest );
						break;
					case 200 :
						szInfo = LILY.GetTTSInfo( a_nRequest );
						break;
					case 600 :
						szInfo = CHLOE.GetTTSInfo( a_nRequest );
						break;
					case 100 :
						szInfo = KATE.GetTTSInfo( a_nRequest );
						break;				
					case 101 :
						szInfo = PAUL.GetTTSInfo( a_nRequest );
						break;
					case 500 :
						szInfo = BRIDGET.GetTTSInfo( a_nRequest );
						break;
					case 501 :
						szInfo = HUGH.GetTTSInfo( a_nRequest );
						break;
					case 10 :
						szInfo = YUMI.GetTTSInfo( a_nRequest );
						break;
					case 11 :
						szInfo = GYURI.GetTTSInfo( a_nRequest );
						break;
					case 12 :
						szInfo = DAYOUNG.GetTTSInfo( a_nRequest );
						break;
					case 13 :
						szInfo = CHORONG.GetTTSInfo( a_nRequest );
						break;
					case 14 :
						szInfo = HYERYUN.GetTTSInfo( a_nRequest );
						break;
					case 15 :
						szInfo = HYUNA.GetTTSInfo( a_nRequest );
						break;
					case 17 :
						szInfo = JIMIN.GetTTSInfo( a_nRequest );
						break;
					case 18 :
						szInfo = JIHUN.GetTTSInfo( a_nRequest );
						break;
					case 19 :
						szInfo = SENA.GetTTSInfo( a_nRequest );
						break;
					case 20 :
						szInfo = YURA.GetTTSInfo( a_nRequest );
						break;
					case 21 :
						szInfo = MARU.GetTTSInfo( a_nRequest );
						break;
					case 103 :
						szInfo = JULIE.GetTTSInfo( a_nRequest );
						break;
					case 104 :				
						szInfo = JAMES.GetTTSInfo( a_nRequest );
						break;
					case 105 :				
						szInfo = ASHLEY.GetTTSInfo( a_nRequest );
						break;
					case 202 :
						szInfo = HUI.GetTTSInfo( a_nRequest );
						break;		
					case 203 :
						szInfo = LIANG.GetTTSInfo( a_nRequest );
						break;					
					case 204 :
						szInfo = HONG.GetTTSInfo( a_nRequest );
						break;
					case 205 :
						szInfo = QIANG.GetTTSInfo( a_nRequest );
						break;
					case 301 :				
						szInfo = SHOW.GetTTSInfo( a_nRequest );
						break;
					case 302 :				
						szInfo = MISAKI.GetTTSInfo( a_nRequest );
						break;
					case 303 :				
						szInfo = HARUKA.GetTTSInfo( a_nRequest );
						break;
					case 304 :				
						szInfo = SAYAKA.GetTTSInfo( a_nRequest );
						break;
					case 305 :				
						szInfo = RYO.GetTTSInfo( a_nRequest );
						break;
					case 306 :				
						szInfo = HIKARI.GetTTSInfo( a_nRequest );
						break;
					case 307 :				
						szInfo = TAKERU.GetTTSInfo( a_nRequest );
						break;	
					case 400 :				
						szInfo = VIOLETA.GetTTSInfo( a_nRequest );
						break;
					case 401 :				
						szInfo = FRANCISCO.GetTTSInfo( a_nRequest );
						break;
					case 402 :				
						szInfo = GLORIA.GetTTSInfo( a_nRequest );
						break;																
					default :
						break;
				}
			}
			catch( Exception e )
			{
				throw new VwException( e );
			}
		}

		return szInfo;
	}
	
	/**
	 * Asks the selected speaker to check license bytes held in memory and returns its result. The
	 * bytes go through unchanged and may be null. Both an ID of zero or less and an unmatched
	 * positive ID return the starting value -12.
	 */
	public int vtCheckLicense(int a_nSpeakerID,byte[] a_psLicMem) throws VwException
	{
		int		nRtn = -12;
		
		if (a_nSpeakerID <= 0)
		{
			
			setLog(2, TAG, "vtCheckLicense() : speakerID <= 0");
	
			return nRtn;
		}
		
		try
		{
			switch( a_nSpeakerID )
			{
				case 3 :
					nRtn = JUNWOO.CheckLicense(a_psLicMem);
					break;
				case 8 :
					nRtn = SUJIN.CheckLicense(a_psLicMem);
					break;
				case 200 :
					nRtn = LILY.CheckLicense(a_psLicMem);
					break;
				case 600 :
					nRtn = CHLOE.CheckLicense(a_psLicMem);
					break;
				case 100 :
					nRtn = KATE.CheckLicense(a_psLicMem);
					break;				
				case 101 :
					nRtn = PAUL.CheckLicense(a_psLicMem);
					break;
				case 500 :
					nRtn = BRIDGET.CheckLicense(a_psLicMem);
					break;
				case 501 :
					nRtn = HUGH.CheckLicense(a_psLicMem);
					break;
				case 10 :
					nRtn = YUMI.CheckLicense(a_psLicMem);
					break;
				case 11 :
					nRtn = GYURI.CheckLicense(a_psLicMem);
					break;
				case 12 :
					nRtn = DAYOUNG.CheckLicense(a_psLicMem);
					break;
				case 13 :
					nRtn = CHORONG.CheckLicense(a_psLicMem);
					break;
				case 14 :
					nRtn = HYERYUN.CheckLicense(a_psLicMem);
					break;
				case 15 :
					nRtn = HYUNA.CheckLicense(a_psLicMem);
					break;
				case 17 :
					nRtn = JIMIN.CheckLicense(a_psLicMem);
					break;
				case 18 :
					nRtn = JIHUN.CheckLicense(a_psLicMem);
					break;
				case 19 :
					nRtn = SENA.CheckLicense(a_psLicMem);
					break;
				case 20 :
					nRtn = YURA.CheckLicense(a_psLicMem);
					break;
				case 21 :
					nRtn = MARU.CheckLicense(a_psLicMem);
					break;
				case 103 :
					nRtn = JULIE.CheckLicense(a_psLicMem);
					break;
				case 104 :				
					nRtn = JAMES.CheckLicense(a_psLicMem);
					break;
				case 105 :				
					nRtn = ASHLEY.CheckLicense(a_psLicMem);
					break;
				case 202 :
					nRtn = HUI.CheckLicense(a_psLicMem);
					break;			
				case 203 :
					nRtn = LIANG.CheckLicense(a_psLicMem);
					break;					
				case 204 :
					nRtn = HONG.CheckLicense(a_psLicMem);
					break;
				case 205 :
					nRtn = QIANG.CheckLicense(a_psLicMem);
					break;
				case 301 :				
					nRtn = SHOW.CheckLicense(a_psLicMem);
					break;
				case 302 :				
					nRtn = MISAKI.CheckLicense(a_psLicMem);
					break;
				case 303 :				
					nRtn = HARUKA.CheckLicense(a_psLicMem);
					break;
				case 304 :				
					nRtn = SAYAKA.CheckLicense(a_psLicMem);
					break;
				case 305 :				
					nRtn = RYO.CheckLicense(a_psLicMem);
					break;
				case 306 :				
					nRtn = HIKARI.CheckLicense(a_psLicMem);
					break;
				case 307 :				
					nRtn = TAKERU.CheckLicense(a_psLicMem);
					break;
				case 400 :				
					nRtn = VIOLETA.CheckLicense(a_psLicMem);
					break;
				case 401 :				
					nRtn = FRANCISCO.CheckLicense(a_psLicMem);
					break;
				case 402 :				
					nRtn = GLORIA.CheckLicense(a_psLicMem);
					break;															
				default :
					break;
			}
		}
		catch( Exception e )
		{
			throw new VwException( e );
		}
				
		return nRtn;
	}
	///////////////////////////////////////////////////////////
 	//	License Download
	///////////////////////////////////////////////////////////
	public void vtLicenseDownload(String a_szAppKey, String a_szSaveDir)
	{
		// Starts the certification check that downloads license data into the given directory, and
		// records that directory in the static path first. Failures are not thrown. A
		// VwCertificateException is logged, and its message is posted to mHandler, so callers
		// learn of failures through the handler rather than a return value.
		setLog(0, TAG, "vtLicenseDownload() : license_path : ", a_szSaveDir);
		// Stored before the attempt, so the path is updated even if startCertificationCheck then
		// fails.
		mTtsLicensePath = a_szSaveDir;
		try
		{
		    // Receives the instance's handler and context. The outcome of a download that starts
		    // without throwing is not visible here.
		    CheckLicenseCertification.startCertificationCheck(mHandler, mContext, a_szAppKey, a_szSaveDir);
		}
		catch(VwCertificateException e)
		{
			setLog(2, TAG, "vtLicenseDownload() Error : ", e.errorCode);
			setLog(2, TAG, "vtLicenseDownload() Error : ", e.errorMessage);
			// obtainMessage(int, Object) sets what to 101 and obj to the error message string. A
			// handler that inspects the message's what value sees 101.
			mHandler.sendMessage(mHandler.obtainMessage(101,e.errorMessage));
		}
	}
	
	/**
	 * Marks the app as licensed when both expected files exist as regular files in the given
	 * directory; otherwise it clears the flag through vtResetLicense. It returns the flag read
	 * back from VTLicenseConfig, not the local file check. The path is also stored in the shared
	 * static field.
	 */
	public boolean vtIsLicenseExist(String a_szSavedDir)
	{
		mTtsLicensePath = a_szSavedDir;
		setLog(0, TAG, "License check mTtsLicensePath :"+mTtsLicensePath);
		// The file name is appended directly, with no separator. So the directory must end with
		// one. "dir/" gives "dir/verification.txt", while "dir" gives "dirverification.txt" and
		// the check fails.
		File _verification_file = new File(mTtsLicensePath +"verification.txt");
		File _deviceID_file = new File(mTtsLicensePath +"deviceInfo.txt");
		
		// isFile is false for a missing path and for a directory, so a directory named
		// verification.txt does not count. Both files are required; one alone clears the flag.
		if(_verification_file.isFile() && _deviceID_file.isFile())
		{
			setLog(0, TAG, "#####License file success");
			VTLicenseConfig.setLicensed(mContext, true);
		}
		else
		{
			setLog(2, TAG, "#####License file Open Error!! ");
			vtResetLicense(); // Reset licensed flag
		}
		setLog(0, TAG, "vtIsLicenseExist()");
		// getLicensed takes no context, unlike setLicensed and loadVwConfig. So the value comes
		// from whatever VTLicenseConfig holds after the set call above.
		return VTLicenseConfig.getLicensed();	
	}

    /**
     * Clears the licensed flag through VTLicenseConfig using the stored context. vtIsLicenseExist
     * calls it when either license file is missing, and callers may call it directly.
     */
    public void vtResetLicense()
    {
    	setLog(0, TAG, "vtResetLicense()");
        VTLicenseConfig.setLicensed(mContext, false);
    }
			    
	/**
	 * The parameters shadow the fields, which is why the assignments use this. The context is
	 * needed from here on, because loadVwConfig is called before the constructor returns.
	 */
	public CVoiceText( Context mContext, Handler mHandler )
	{
		this.mHandler	= mHandler; 
		this.mContext	= mContext;
		// Runs on every construction, so each new instance reloads the license configuration for
		// its context.
		VTLicenseConfig.loadVwConfig(mContext);
	}
	/**
	 * Varargs overload used whenever the message has several pieces or a non-String piece, such as
	 * an int ID that gets autoboxed. The array is forwarded unchanged to the logger.
	 */
	public void setLog(int a_nLevel, String a_szTag, Object ...a_szMsg)
	{
	    Logger.setLog(a_nLevel, a_szTag, a_szMsg);
	}

	/**
	 * Java picks this non-varargs overload first whenever exactly one String message is passed. So
	 * calls with a pre-joined string, like the license-length line, land here and not in the
	 * varargs version.
	 */
	public void setLog(int a_nLevel, String a_szTag, String a_szMsg)
	{
	    Logger.setLog(a_nLevel, a_szTag, a_szMsg);
	}

}

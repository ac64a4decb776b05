/*
 * Keeps integer IDs for raw resources as compile-time constants, listed in rising value order that
 * matches name order.
 */
package app.ui.resources;

public final class RawResIds {

	/**
	 * arimo through cousinei take consecutive values from 0x7f0c0000 to 0x7f0c0009, but later
	 * entries leave gaps, so values cannot be found by counting.
	 */
	public static final int arimo = 0x7f0c0000;
	public static final int arimob = 0x7f0c0001;

	public static final int arimobi = 0x7f0c0002;
	public static final int arimoi = 0x7f0c0003;
	public static final int cmaps = 0x7f0c0004;
	public static final int cmyk_rgb = 0x7f0c0005;

	public static final int cousine = 0x7f0c0006;
	public static final int cousineb = 0x7f0c0007;
	public static final int cousinebi = 0x7f0c0008;

	public static final int cousinei = 0x7f0c0009;
	public static final int rdf008 = 0x7f0c000e;
	public static final int rdf013 = 0x7f0c000f;
	public static final int tinos = 0x7f0c0014;

	public static final int tinosb = 0x7f0c0015;
	public static final int tinosbi = 0x7f0c0016;
	public static final int tinosi = 0x7f0c0017;
	public static final int umaps = 0x7f0c0018;

}

package udk.android.multiplay.nojoin;

import java.io.Serializable;

/**
 * The announcement a device broadcasts: who it is (pin, uid), when its group was built, and an
 * intent.
 */
final class NojoinObject implements Serializable {

	String from_pin;

	String from_uid;

	long build_time;

	String intent;
}

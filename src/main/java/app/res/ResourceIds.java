/*
 * Holds integer resource ids as compile-time constants, so code can refer to resources by name.
 * Every value shares the same 0x7f0d high half, and the list runs in strictly ascending order,
 * with gaps where ids are not declared here. Each field is a static final int set from a literal,
 * so the compiler copies the value into every class that uses it. Changing a value here has no
 * effect on already compiled callers until they are rebuilt.
 */
package app.res;

/**
 * Names are sorted in ASCII order, upper-case before lower-case, and the ids rise with them. The
 * id of any name therefore lies between the ids of its neighbours. The values must stay unique,
 * since two fields with the same number would resolve to the same resource.
 */
public final class ResourceIds
{
    /**
     * The first four ids run consecutively from 0x7f0d0001. Annotationv3_transing has a lower-case
     * v, and Java names are case-sensitive, so it must be referenced exactly as written.
     */
    public static final int AnnotationV3_deleted = 0x7f0d0001;
    public static final int AnnotationV3_title = 0x7f0d0002;
    public static final int AnnotationV3_version = 0x7f0d0003;
    public static final int Annotationv3_transing = 0x7f0d0004;
    /**
     * In this block each id is its hexadecimal suffix plus four. C1120001L is 0x7f0d0005 and
     * C1120024L is 0x7f0d0028, giving 36 consecutive ids.
     */
    public static final int C1120001L = 0x7f0d0005;
    public static final int C1120002L = 0x7f0d0006;
    public static final int C1120003L = 0x7f0d0007;
    public static final int C1120004L = 0x7f0d0008;
    public static final int C1120005L = 0x7f0d0009;
    public static final int C1120006L = 0x7f0d000a;
    public static final int C1120007L = 0x7f0d000b;
    public static final int C1120008L = 0x7f0d000c;
    public static final int C1120009L = 0x7f0d000d;
    public static final int C112000AL = 0x7f0d000e;
    public static final int C112000BL = 0x7f0d000f;
    public static final int C112000CL = 0x7f0d0010;
    public static final int C112000DL = 0x7f0d0011;
    public static final int C112000EL = 0x7f0d0012;
    public static final int C112000FL = 0x7f0d0013;
    public static final int C1120010L = 0x7f0d0014;
    public static final int C1120011L = 0x7f0d0015;
    public static final int C1120012L = 0x7f0d0016;
    public static final int C1120013L = 0x7f0d0017;
    public static final int C1120014L = 0x7f0d0018;
    public static final int C1120015L = 0x7f0d0019;
    public static final int C1120016L = 0x7f0d001a;
    public static final int C1120017L = 0x7f0d001b;
    public static final int C1120018L = 0x7f0d001c;
    public static final int C1120019L = 0x7f0d001d;
    public static final int C112001AL = 0x7f0d001e;
    public static final int C112001BL = 0x7f0d001f;
    public static final int C112001CL = 0x7f0d0020;
    public static final int C112001DL = 0x7f0d0021;
    public static final int C112001EL = 0x7f0d0022;
    public static final int C112001FL = 0x7f0d0023;
    public static final int C1120020L = 0x7f0d0024;
    public static final int C1120021L = 0x7f0d0025;
    public static final int C1120022L = 0x7f0d0026;
    public static final int C1120023L = 0x7f0d0027;
    public static final int C1120024L = 0x7f0d0028;
    /**
     * This block continues with no gap, from C1120400L at 0x7f0d0029 through C112040CL at
     * 0x7f0d0035, thirteen ids.
     */
    public static final int C1120400L = 0x7f0d0029;
    public static final int C1120401L = 0x7f0d002a;
    public static final int C1120402L = 0x7f0d002b;
    public static final int C1120403L = 0x7f0d002c;
    public static final int C1120404L = 0x7f0d002d;
    public static final int C1120405L = 0x7f0d002e;
    public static final int C1120406L = 0x7f0d002f;
    public static final int C1120407L = 0x7f0d0030;
    public static final int C1120408L = 0x7f0d0031;
    public static final int C1120409L = 0x7f0d0032;
    public static final int C112040AL = 0x7f0d0033;
    public static final int C112040BL = 0x7f0d0034;
    public static final int C112040CL = 0x7f0d0035;
    /**
     * C1120800L to C1120803L take 0x7f0d0036 to 0x7f0d0039. C1120808L follows directly at
     * 0x7f0d003a even though its name skips four suffixes, so the suffix-plus-four rule of the
     * earlier blocks does not hold here.
     */
    public static final int C1120800L = 0x7f0d0036;
    public static final int C1120801L = 0x7f0d0037;
    public static final int C1120802L = 0x7f0d0038;
    public static final int C1120803L = 0x7f0d0039;
    public static final int C1120808L = 0x7f0d003a;
    /**
     * From here on the values are no longer consecutive. Error_drm_message03 jumps to 0x7f0d003f,
     * so the next number after a constant is not necessarily free.
     */
    public static final int Error_drm_message03 = 0x7f0d003f;
    public static final int M112000FL = 0x7f0d0044;
    public static final int SdcardunMountedCancelallDownload = 0x7f0d0046;
    public static final int accept = 0x7f0d006a;
    public static final int alert_btn_neverseen = 0x7f0d0076;
    public static final int alert_message_download_path_is_internal = 0x7f0d007f;
    public static final int alert_message_nedd_lastpageSync = 0x7f0d0080;
    public static final int alert_message_not_exist_file = 0x7f0d0082;
    public static final int alert_message_sdcard_removed = 0x7f0d0086;
    public static final int book_down_end_noti = 0x7f0d00b7;
    public static final int book_down_end_noti_title = 0x7f0d00b8;
    public static final int bottom_none = 0x7f0d00d0;
    public static final int bottom_page = 0x7f0d00d1;
    public static final int bottom_page_all = 0x7f0d00d2;
    public static final int bottom_percent = 0x7f0d00d3;
    public static final int bottom_percent_all = 0x7f0d00d4;
    public static final int check_sd_card_savepath = 0x7f0d0115;
    public static final int close = 0x7f0d0117;
    public static final int date_label = 0x7f0d0141;
    public static final int device_label = 0x7f0d014a;
    public static final int empty = 0x7f0d015d;
    public static final int error_Device_Authentication_No_Data = 0x7f0d018d;
    public static final int error_Download_limit_over = 0x7f0d0190;
    public static final int error_License_Issue_Data_InVaild = 0x7f0d0193;
    public static final int error_License_Issue_Fail = 0x7f0d0194;
    public static final int error_License_Issue_date_expire = 0x7f0d0195;
    /**
     * The body and title ids are adjacent at 0x7f0d0241 and 0x7f0d0242, while
     * alert_message_nedd_lastpageSync sits much earlier, because ids follow name order, not topic.
     */
    public static final int lastpage_sync_alert_body = 0x7f0d0241;
    public static final int lastpage_sync_alert_title = 0x7f0d0242;
    public static final int limit_date_label = 0x7f0d0245;
    public static final int local_info_label = 0x7f0d0248;
    public static final int need_check_network = 0x7f0d02ef;
    public static final int no = 0x7f0d02fb;
    public static final int noMoreSearch = 0x7f0d02fc;
    public static final int open = 0x7f0d030f;
    public static final int out_of_disk_space = 0x7f0d0322;
    public static final int percent_label = 0x7f0d032d;
    public static final int remain_date_label = 0x7f0d034c;
    public static final int remain_date_over = 0x7f0d034d;
    /**
     * remain_day through remain_year occupy 0x7f0d0350 to 0x7f0d0354 with no gap. They follow
     * remain_date_over after two numbers that are not declared here.
     */
    public static final int remain_day = 0x7f0d0350;
    public static final int remain_hour = 0x7f0d0351;
    public static final int remain_min = 0x7f0d0352;
    public static final int remain_month = 0x7f0d0353;
    public static final int remain_year = 0x7f0d0354;
    public static final int rent_date_disable = 0x7f0d0359;
    public static final int rent_date_error = 0x7f0d035b;
    public static final int rent_label = 0x7f0d035d;
    public static final int retry_authentication = 0x7f0d0365;
    public static final int server_info_label = 0x7f0d0394;
    public static final int sync_annotiation_fail_toast_msg = 0x7f0d03b1;
    public static final int sync_annotiation_success_toast_msg = 0x7f0d03b2;
    public static final int title_crema_lunar_user_guide = 0x7f0d040b;
    public static final int title_crema_lunar_user_guide_Shine = 0x7f0d040c;
    public static final int title_crema_lunar_user_guide_carta = 0x7f0d040d;
    public static final int user_guide_file_name = 0x7f0d0490;
    public static final int user_guide_file_name_shine = 0x7f0d0491;
    public static final int user_guide_thumbnail_name = 0x7f0d0492;
    /**
     * yes carries the highest id in the table, 0x7f0d04ac.
     */
    public static final int yes = 0x7f0d04ac;
}

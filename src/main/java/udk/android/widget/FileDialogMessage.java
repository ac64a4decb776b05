/*
 * Holds the labels and messages the file dialog shows. The fields are static and not final, so
 * they can be reassigned before a dialog builds its menus and toasts.
 */
package udk.android.widget;

/**
 * New values reach the folder menu only when refreshFileList rebuilds it; the menu's dispatch
 * needs NEW_FOLDER, RENAME and DELETE to stay distinct.
 */
public class FileDialogMessage {
  public static String FOLDER_MANAGER = "Folder Manager";
  public static String NEW_FOLDER = "New folder";
  public static String INPUT_NEW_NAME = "Please input a new name";
  public static String WOULD_YOU_DELETE_THIS = "Would you delete this?";
  public static String PROCESS_SUCCESS = "Done";
  public static String PROCESS_FAILURE = "Process Failure.";
  public static String RENAME = "Rename";
  public static String DELETE = "Delete";
  public static String CONFIRM = "Confirm";
  public static String CANCEL = "Cancel";
  public static String PREVPATH = "<<<";
}

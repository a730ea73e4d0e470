/*
 * Holds the cloud-disk module's shared constants, grouped into nested interfaces so callers write
 * names such as CloudDiskConstants.REQUEST_CODE.PICK_FILE. The groups cover activity and
 * permission request codes, intent extra and action keys, server result codes, API method names,
 * and pieces for request URLs and headers. The only computed values are the server address, read
 * from a system property, and the host built from it.
 */
package im.yixin.b.qiye.module.clouddisk;

public class CloudDiskConstants {

    /**
     * The codes fill 8000-8009 without repeats, so one onActivityResult or
     * onRequestPermissionsResult can tell pick, permission and preview results apart.
     */
    public interface REQUEST_CODE {
        int PICK_FILES_TO_UPLOADS = 8000;
        int PICK_FOLDER_TO_MOVE_FILE_TO = 8001;
        int PICK_FOLDER_TO_MOVE_FILES_TO = 8002;
        int PICK_FOLDER_TO_DOWNLOAD_TO = 8003;
        int PICK_FILE = 8004;

        /**
         * Four separate storage-permission codes, one per action, so the grant result tells which
         * action asked.
         */
        int READ_EXTERNAL_STORAGE_FOR_PICK_FILES_TO_UPLOADS = 8005;
        int READ_EXTERNAL_STORAGE_FOR_PICK_FOLDER_TO_DOWNLOAD_TO =  8006;
        int READ_EXTERNAL_STORAGE_FOR_DOWNLOAD_FILE = 8007;
        int READ_EXTERNAL_STORAGE_FOR_SAVE_IMAGE = 8008;

        int PREVIEW_FILE = 8009;
    }

    public interface ACTION {
        String UPLOAD_FILE = "upload_file";
    }

    /**
     * Keys for Intent extras; sender and receiver must use the same constant for a value to be
     * found.
     */
    public interface INTENT_EXTRA {
        /**
         * 传递文件meta
         **/
        String FILE_META = "file_meta";
        /**
         * 传递文件路径
         **/
        String DOWNLOAD_DST_FILE_PATH = "download_dst_file_path";
        String FILE_PATH = "file_path";
        String FILE_URI = "file_uri";
        String FILE_URIS = "file_uris";
        String TARGET_META = "target_dir_meta";
        String FILES_TO_FILTER = "files_to_filter";
        String TEAM = "team";
    }

    /**
     * DeleteTeamFileTaskManager compares ServerException.getError() against
     * ERROR_FILE_ENTRY_NOT_EXIST and ERROR_TO_DELETE_ENTRY_ALREADY_UPDATE to decide what happens
     * to the local copy.
     */
    public interface HTTP_RES_CODE {
        int SUCCESS = 200;
        int UNKOWN_EXCEPTION = 205;

        int PARENT_NOT_EXIST = 225;
        int AUTHENTICATION_FAILURE = 207;
        int ENTRY_NOT_EXIST = 501;
        // 父目录不存在
        int PARENT_ENTRY_NOT_EXIST = 502;
        // 检查签名失败
        int ERROR_CHECK_TICKET = 30004;

        // 所操作文件不存在
        int ERROR_FILE_ENTRY_NOT_EXIST = 20101;
        int ERROR_INVALID_PARAMETER = 20107;
        int ERROR_DUPLICATE_FILE_NAME = 20108;
        int ERROR_ORG_QUOTA_SPACE_LIMIT = 50011;
        // change info 删除的时候修改过
        int ERROR_TO_DELETE_ENTRY_ALREADY_UPDATE = 20113;

    }

    /**
     * Operation names for server calls; METHOD_PREVIEW's value is "convert", which differs from
     * its constant name.
     */
    public interface METHOD {
        String METHOD_LIST_FILES = "listFiles";
        String METHOD_LIST_FILE_REVISION = "listFileRevision";
        String METHOD_SYNC_FILE = "syncFile";
        String METHOD_CREATE_FILE = "createFile";
        String METHOD_UPDATE_FILE = "updateFile";
        String METHOD_DELETE_FILE = "deleteFile";
        String METHOD_RECOVER_FILE = "recoverFile";
        String METHOD_QUERY_UPLOAD = "queryUpload";
        String METHOD_START_UPLOAD = "startUpload";
        String METHOD_UPLOAD = "upload";
        String METHOD_GET_FILE = "getFile";
        String METHOD_DOWNLOAD = "download";
        String METHOD_LIST_ROOTS = "listRoots";
        String METHOD_PREVIEW = "convert";
        String METHOD_LIST_RECENT = "listRecent";
    }

    public interface APIS {
        /**
         * Setting (system property) with the base address of the cloud-disk server, ending with a
         * slash. The release hosts below are derived from it: HOST adds "drive/", the storage
         * (upload and download) prefix adds "storage/", the preview prefix adds "clouddrive/".
         */
        String KEY_SERVER_URL = "clouddisk.server.url";
        /**
         * Evaluated once, when the interface's fields are first initialized, so setting the
         * property after that changes neither SERVER_URL nor HOST; without the property a built-in
         * default is used.
         */
        String SERVER_URL = System.getProperty(KEY_SERVER_URL, "https://drive.example/");
        /**
         * Fixed value that does not follow the server property.
         */
        String HOST_TEST = "https://clouddrive-test.example/drive/";
        String HOST = SERVER_URL + "drive/";
        String NAME_METHOD_PARAM = "method";

        /**
         * Names used to carry transfer metadata such as size, type, length, range and transfer id.
         */
        String FILE_SIZE = "File-Size";
        String CONTENT_TYPE = "Content_Type";
        String CONTENT_LENGTH = "Content_Length";
        String CONTENT_RANGE = "Content-Range";
        String TRANSMIT_ID = "transmitid";

        String PATH_PREFIX = "api/";
        String BASE_PATH_GROUP_CREATE = "group";

        /**
         * All upload and sync paths share "group/file"; only the download path ends with a slash,
         * so text appended to it forms a new path segment.
         */
        String BASE_PATH_FILE_SYNC = "group/file";
        String BASE_PATH_FILE_CREATE = "group/file";
        String BASE_PATH_FILE_START_UPLOAD = "group/file";
        String BASE_PATH_FILE_QUERY_UPLOAD = "group/file";
        String BASE_PATH_FILE_UPLOAD = "group/file";
        String BASE_PATH_FILE_DOWNLOAD = "group/file/";
    }

    public interface CONSTS {
        /**
         * Length limit of 80 for file names.
         */
        int MAX_FILE_NAME_LENGTH = 80;
    }

}

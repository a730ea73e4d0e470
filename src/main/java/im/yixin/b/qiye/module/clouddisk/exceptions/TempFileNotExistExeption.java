/*
 * Checked exception that keeps a file's name and id so they can be printed with the message.
 */
package im.yixin.b.qiye.module.clouddisk.exceptions;

public class TempFileNotExistExeption extends Exception {
	private static final long serialVersionUID = 7406211360379694347L;
	
	private String mFileName = null;
	private String mFileId = null;

	public TempFileNotExistExeption(String detailMessage,String fileName,String fileId) {
		super(detailMessage);
		mFileName = fileName;
		mFileId = fileId;
	}
	
	@Override
	public String toString() {
		String message = getLocalizedMessage();
		String className = getClass().getName();
		// The name and id are printed only when the message is non-null; otherwise just the class
		// name is returned.
		return (message == null) ? className : (className + ": " + message +", file name: "+ mFileName +" file id: "+ mFileId);
	}
}

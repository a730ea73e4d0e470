/*
 * Checked exception with no message and no fields of its own.
 */
package im.yixin.b.qiye.module.clouddisk.exceptions;

public class TaskCancelException extends Exception {
	private static final long serialVersionUID = -462045655847777664L;

	public TaskCancelException() {

	}
}

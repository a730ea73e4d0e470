package im.yixin.b.qiye.module.todo;

/**
 * Which of the user's open to-dos the list shows: all, assigned to the user by others, the user's
 * own not assigned to anyone, assigned by the user to others, or copied to the user.
 */
public enum FilterType {
    All,
    Assign,
    Unassign,
    Assigned,
    Copy
}

package im.yixin.b.qiye.module.audiovideo.provider;

/**
 * The app's team names as the team call screens show them.
 */
public interface TeamDataProvider {

    String getDisplayName(String teamId);

    String getTeamName(String teamId);
}

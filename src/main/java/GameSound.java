/*
 * Plays one of four fixed tunes through a single shared Sound player, which is loaded with the
 * menu tune when the class initializes. SettingsCanvas sets the enabled flag.
 */
import com.nokia.mid.sound.Sound;

public class GameSound {

  private final static byte introTune[] = new byte[] {2, 74, 58, 64, 4, 0, 13, 32, -125, -116, 73, 38, 19, 96, 0};
  private final static byte goalTune[] = new byte[] {2, 74, 58, 64, 4, 0, 7, 12, -126, 48, 0};
  private final static byte whistleTune[] = new byte[] {2, 74, 58, 64, 4, 0, 57, 38, -126, -52, 32, -62, -52, 32, -61, 20, 44, -62, -84, 44, -61, 12,
      52, -126, 8, 48, -62, -52, 32, -62, 44, 32, -61, 116, 52, -62, 12, 52, -62, 12, 52, -61, 12, 52, -61, 108, 48, -128, 0};
  private final static byte menuTune[] = new byte[] {2, 74, 58, 64, 4, 0, 35, 32, 81, 5, -46, 81, -123, -40, 81, -123, -40, 81, -120, 56, 66, 4, 73, 68, 18, 33, 2, 18, 65, 66, 0, 0};
  private static com.nokia.mid.sound.Sound player;
  static boolean enabled = true;

  static {
    player = new com.nokia.mid.sound.Sound(menuTune, 1);

  }

  /**
   * Index 0 picks the intro tune, 1 goal, 2 whistle and 3 menu. Any other index replays the tune
   * loaded last. Stopping first restarts a tune that is already playing.
   */
  public static void playSound(int index) {
    if (!enabled) return;
    if (index == 0)
      player.init(introTune, 1);
    if (index == 1)
      player.init(goalTune, 1);
    if (index == 2)
      player.init(whistleTune, 1);
    if (index == 3)
      player.init(menuTune, 1);
    try {
      player.stop();

      player.play(1);
    }
    catch (Exception ex) {
      // playback failures are ignored
    }
  }
}

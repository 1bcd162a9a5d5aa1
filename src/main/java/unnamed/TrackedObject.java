package unnamed;

public final class TrackedObject {
  public byte kind;
  public boolean visible;
  public Oscillator platform;
  public short gridX;
  public short gridY;
  byte offsetX;
  byte offsetY;
  public boolean dead;
  public int[] bounds;
  GameState game;

  public TrackedObject(GameState game, byte kind, Oscillator platform, int x, int y) {
    this.game = game;
    this.kind = kind;
    this.platform = platform;
    this.gridX = (short)x;
    this.gridY = (short)y;
    this.dead = false;
    // Subtraction and addition bind tighter than the shift. gridX 3 gives a left edge of 2 << 15 =
    // 65536. The box spans gridX-1 to gridX+1 and gridY-1 to gridY.
    this.bounds = new int[]{this.gridX - 1 << 15, this.gridY - 1 << 15, this.gridX + 1 << 15, this.gridY << 15};
  }

  /**
   * True only when the object is dead or of kind 1 or 2, and also of kind 4 or its platform is
   * running.
   */
  public final boolean isActive() {
    boolean active;
    if(!this.dead && this.kind != 1 && this.kind != 2) {
      active = false;
    } else {
      active = true;
    }

    if(!active) {
      active = false;
    } else if(this.kind != 4 && !this.platform.running) {
      active = false;
    } else {
      active = true;
    }

    return active;
  }
}

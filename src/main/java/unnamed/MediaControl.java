/*
 * Player lifecycle: realize, prefetch, start, pause, close, loop count and state.
 */
package unnamed;

public interface MediaControl extends NameResolver {
  void close();

  void setLoopCount(int loopCount);

  int getState();

  void prefetch();

  void realize();

  void start();

  void pause();
}

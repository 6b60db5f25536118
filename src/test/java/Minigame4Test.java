import static org.junit.Assert.*;
import org.junit.Test;

public class Minigame4Test {
    @Test
    public void play() {
        GameScreen game = (GameScreen) Phone.enterGame(4);
        System.out.println("state " + game.screenId);
        for (int i = 0; i < 400; i++) {
            Phone.frames(1);
            if (i % 5 == 0) System.out.println(i + " st=" + game.screenId + " x=" + game.player.posX + " v=" + game.player.velocity + " scrollY=" + game.scrollY + " score=" + game.score + " lives=" + game.lives + " cur=" + GameView.currentScreen);
            if (game.player.posX > 100 && game.player.direction == 1 || game.player.posX < 60 && game.player.direction == 0) Phone.press(53);
        }
    }
}

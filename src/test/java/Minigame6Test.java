import static org.junit.Assert.*;
import org.junit.Test;

public class Minigame6Test {
    @Test
    public void play() {
        Phone.boot();
        LevelScreen game = (LevelScreen) Phone.enterGame(6);
        for (Sprite s = game.sprites.head; s != null; s = s.next) System.out.println("sprite " + s.getClass() + " " + s.posX + "," + s.posY + " p=" + s.power);
        for (int i = 0; i < 400; i++) {
            Sprite t = game.lockedTarget;
            boolean jump = t instanceof Enemy && Math.abs(t.drawX - t.posX) < 6000 && i > 5;
            if (jump) Phone.press(53); else Phone.frames(1);
            System.out.println(i + (jump ? " JUMP" : "") + " st=" + game.screenId + " p=" + game.player.posX + "," + game.player.posY + " pst=" + game.player.state + " lock=" + (t == null ? "-" : t.posX + "," + t.posY + " tip " + t.drawX + "," + t.drawY + " st" + t.state) + " score=" + game.score + " lives=" + game.lives + " level=" + game.level + " end=" + game.levelEnd);
        }
    }
}

/*
 * JUnit tests that start buffon2 either through main or as an applet with a stubbed host page,
 * drive its buttons on the AWT event thread, and check the counters n, ni, c and a on its canvas
 * D. Before asserting, each test waits until D has an image at its current size and no retrace or
 * modeplus work is pending, so it reads settled values. A 120-second timeout bounds these polling
 * loops, and every frame is disposed after each test.
 */
import static org.junit.Assert.*;

import java.applet.AppletStub;
import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Proxy;
import java.util.Map;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class buffon2Test {

  @Rule
  public Timeout limite = Timeout.seconds(120);

  Frame f;

  // lance le programme comme main et attend le premier trace
  private buffon2 ouvrir() throws Exception {
    buffon2.main(new String[0]);
    // Keeps the last visible frame found, whose first component is expected to be the buffon2
    // instance.
    for (Frame g : Frame.getFrames())
      if (g.isVisible())
        f = g;
    buffon2 b = (buffon2) f.getComponent(0);
    attendre(b.D);
    return b;
  }

  // attend que le canevas ait fini de tracer a sa taille
  private void attendre(buffon2.dessin D) throws Exception {
    while (D.img == null || D.retrace || D.modeplus || D.w != D.getWidth() || D.h != D.getHeight())
      Thread.sleep(10);
    // Running an empty task and waiting for it flushes events already queued, so the drawing's
    // final updates are applied.
    EventQueue.invokeAndWait(() -> {});
  }

  private void presser(buffon2 b, Button bt, String texte) throws Exception {
    // Text is set before the listeners run so the handler reads it; calling listeners directly
    // avoids needing a real click.
    EventQueue.invokeAndWait(() -> {
      if (texte != null)
        b.C.tn.setText(texte);
      for (ActionListener l : bt.getActionListeners())
        l.actionPerformed(new ActionEvent(bt, ActionEvent.ACTION_PERFORMED, bt.getLabel()));
    });
    attendre(b.D);
  }

  @After
  public void fermer() {
    for (Frame g : Frame.getFrames())
      g.dispose();
  }

  @Test
  public void demarrage() throws Exception {
    buffon2 b = ouvrir();
    assertEquals("buffon2", f.getTitle());
    assertEquals(10, b.D.n);
    assertEquals(4, b.D.c);
    assertTrue(b.D.ni >= 0 && b.D.ni <= 20);
    assertEquals(0, b.D.a % 2);
  }

  @Test
  public void estimation() throws Exception {
    buffon2 b = ouvrir();
    presser(b, b.C.ok, "20000");
    assertEquals(20000, b.D.n);
    assertEquals(Math.PI, (double) b.D.n / b.D.ni, 0.05 * Math.PI);
  }

  @Test
  public void okMauvaiseSaisie() throws Exception {
    buffon2 b = ouvrir();
    presser(b, b.C.ok, "abc");
    // Unparseable input keeps the previous n of 10 and restores the field, while a negative value
    // is clamped to zero.
    assertEquals(10, b.D.n);
    assertEquals("10", b.C.tn.getText());
    presser(b, b.C.ok, "-5");
    assertEquals(0, b.D.n);
    assertEquals(0, b.D.ni);
    assertEquals("0", b.C.tn.getText());
  }

  @Test
  public void plus() throws Exception {
    buffon2 b = ouvrir();
    presser(b, b.C.ok, "2000");
    int ni = b.D.ni;
    presser(b, b.C.plus, null);
    assertEquals(2001, b.D.n);
    assertEquals("2001", b.C.tn.getText());
    // After one extra needle, ni may grow by 0 to 2 from its earlier value.
    assertTrue(b.D.ni >= ni && b.D.ni <= ni + 2);
  }

  @Test
  public void redimension() throws Exception {
    buffon2 b = ouvrir();
    // n change sans relancer : seul le redimensionnement relance les aiguilles
    b.D.n = 2000;
    EventQueue.invokeAndWait(() -> { f.setSize(600, 450); f.validate(); });
    attendre(b.D);
    assertEquals(600, b.D.w);
    // a is min(w,h)/c rounded down to even, e.g. 414/4 = 103, then 51*2 = 102.
    assertEquals(Math.min(b.D.w, b.D.h) / 4 / 2 * 2, b.D.a);
    // With n = 2000, n/ni near pi gives about 637, inside this range.
    assertTrue(b.D.ni >= 500 && b.D.ni <= 800);
  }

  // la page hote : ses parametres passent par un AppletStub
  private buffon2 applet(Map<String, String> p) {
    buffon2 b = new buffon2();
    // The proxy answers getParameter from the map and returns null for every other stub method.
    b.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AppletStub.class},
        (o, m, a) -> m.getName().equals("getParameter") ? p.get(a[0]) : null));
    b.init();
    b.start();
    return b;
  }

  @Test
  public void parametres() throws Exception {
    buffon2 b = applet(Map.of("n", "7", "c", "3"));
    f = new Frame("buffon2");
    f.add(b);
    f.setSize(340, 380);
    f.setVisible(true);
    attendre(b.D);
    assertEquals(7, b.D.n);
    assertEquals(3, b.D.c);
    assertEquals(Math.min(b.D.w, b.D.h) / 3 / 2 * 2, b.D.a);
    // This second applet is never shown; unparseable n falls back to 10 and missing c to 4.
    b = applet(Map.of("n", "abc"));
    assertEquals(10, b.D.n);
    assertEquals(4, b.D.c);
  }
}

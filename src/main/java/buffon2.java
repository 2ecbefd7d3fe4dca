/*
 * Simulates needle drops on a square grid and shows the running ratio of needles to line
 * crossings. The applet puts a control panel above a canvas. The canvas keeps an offscreen image,
 * and its paint method either draws the grid and all n needles into it or adds one needle when the
 * panel asks. The panel writes the canvas fields n, retrace and modeplus directly and then
 * requests a repaint, so the two classes share state through those fields. A main method runs it
 * in a plain window.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Random;

public class buffon2 extends Applet {

  static final long serialVersionUID = 180210;

  controles C;
  dessin D;

  /**
   * Returns the named applet parameter as an int; when it is absent, malformed or cannot be read,
   * either caught exception leaves i at def.
   */
  private int gparmi(String nom, int def) {
    String valeur;
    int i = def;

    try {
      valeur = this.getParameter(nom);
      i = Integer.parseInt(valeur);
    }
    catch (NumberFormatException e) {}
    catch (NullPointerException e) {}
    return i;
  }

  public void init() {
    setLayout(new BorderLayout());
    int n = gparmi("n", 10);
    int c = gparmi("c", 4);
    D = new dessin(n, c);
    C = new controles(D);
    add(C, BorderLayout.NORTH);
    add(D, BorderLayout.CENTER);
  }

  public void destroy() {
    this.remove(D);
    this.remove(C);
  }

  public String getAppletInfo() {
    return "buffon2 par a. Dupont";
  }

  protected class dessin extends Canvas {
    static final long serialVersionUID = 180210;

    Image img;
    Graphics g;
    int n; // nombre total d'aiguilles
    int c; // nombre de cases sur le plus petit cote
    int w; // largeur de la fenetre
    int h; // hauteur de la fenetre
    int a; // cote du carre
    /**
     * wm1 and hm1 are the last pixel column and row, used for grid lines and the border; wm2 is
     * the width of the status strip.
     */
    int wm1;
    int wm2;
    int hm1;
    /**
     * as2 is half the square side; wsa and hsa count the squares that can receive a drawn needle
     * across and down, keeping one square of margin.
     */
    int as2;
    int ni; // nombre d'intersections
    int wsa;
    int hsa;
    /**
     * retrace asks paint for a full redraw of all n needles, modeplus for one extra needle; paint
     * clears each flag when it acts on it.
     */
    boolean retrace;
    boolean modeplus;
    // position, angle et demi-longueur d'une aiguille
    double x;
    double y;
    double teta;
    double ls2;
    // limites de l'aiguille
    double xA;
    double yA;
    double xB;
    double yB;
    Random rnd;
    
    public dessin(int N, int C) {
      n = N;
      c = C;
      rnd = new Random();
      setFont(new Font("Arial", Font.PLAIN, 10));
    }

    private void calcseg() {
      double dx = ls2 * Math.cos(teta);
      double dy = ls2 * Math.sin(teta);

      xA = x + dx;
      yA = y + dy;
      xB = x - dx;
      yB = y - dy;
    }

    /**
     * Crossings are counted with the centre in the half square at the origin, where only the lines
     * x = 0 and y = 0 are in reach because the half-length a/8 is below a/2; the needle is moved
     * elsewhere only for drawing.
     */
    private void alea(int I) {
      
      x = rnd.nextDouble() * as2;
      y = rnd.nextDouble() * as2;
      teta = rnd.nextDouble() * Math.PI;
      calcseg();

      // teta lies in [0, π), so sin is never negative and only yB can pass below y = 0, while
      // either x end can pass x = 0.
      if (xA < 0 || xB < 0)
        ni++;
      if (yB < 0)
        ni++;

      // Mirroring inside the square spreads drawn needles over all four corners; this relies on a
      // being exactly 2 * as2.
      if(rnd.nextDouble() > 0.5)
        x = a - x;
      if(rnd.nextDouble() > 0.5)
        y = a - y;

      // Offsets start at one whole square, so the first row and column stay empty; with wsa = 2,
      // x0 is a or 2a.
      int x0 = (int)(rnd.nextDouble() * wsa);
      x0 = x0 * a + a;
      x += x0;

      int y0 = (int)(rnd.nextDouble() * hsa);
      y0 = y0 * a + a;
      y += y0;

      g.setColor(Color.blue);
      calcseg();
      g.drawLine((int) xA, (int) yA, (int) xB, (int) yB);

      g.setColor(Color.white);
      g.fillRect(1, 1, wm2, 20);
      g.setColor(Color.black);
      // While ni is 0 the double division shows Infinity rather than throwing.
      g.drawString("n = " + Integer.toString(I) + "; ni = " + Integer.toString(ni) + "; n / ni = " + Double.toString((double) I / ni), 10, 15);
    }

    /**
     * Skips the default clear so the buffered image is copied without flicker.
     */
    public void update(Graphics G) {
      paint(G);
    }

    public void paint(Graphics G) {
      int i;

      if (img == null || w != getSize().width || h != getSize().height) {
        w = getSize().width;
        h = getSize().height;
        wm1 = w - 1;
        wm2 = w - 2;
        hm1 = h - 1;
        img = createImage(w, h);
        g = img.getGraphics();
        // Example with c = 4 on a 320 by 300 canvas: a = 75, as2 = 37, a becomes 74, ls2 = 9.25,
        // wsa = 4 - 2 = 2 and hsa = 4 - 2 = 2.
        a = Math.min(w, h) / c;
        as2 = Math.max(a / 2, 1);
        a = as2 * 2;
        ls2 = a / 8.0;
        wsa = w / a - 2;
        hsa = h / a - 2;
        retrace = true;
      }

      if (retrace) {
        retrace = false;
        g.setColor(Color.white);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.green);
        for (i = 0; i < w; i += a)
          g.drawLine(i, 0, i, hm1);
        for (i = 0; i < h; i += a)
          g.drawLine(0, i, wm1, i);
        g.setColor(Color.black);
        g.drawRect(0, 0, wm1, hm1);
        ni = 0;
        for (i = 1; i <= n; i++) {
          alea(i);
          // Copies the image after each needle so the drops appear one by one.
          G.drawImage(img, 0, 0, this);
        }
      }
      else if(modeplus) {
        modeplus = false;
        // The panel has already incremented n, so the status line shows the new count.
        alea(n);
      }      
      G.drawImage(img, 0, 0, this);
    }
  }

  protected class controles extends Panel implements ActionListener {

    static final long serialVersionUID = 180210;

    dessin D;
    TextField tn;
    Button ok;
    Button plus;

    private TextField ajouttf(Font f, String t, int valInit) {
      Label etiq;

      add(etiq = new Label(t));
      etiq.setBackground(Color.lightGray);
      etiq.setFont(f);
      TextField tf = new TextField(Integer.toString(valInit), 5);
      add(tf);
      tf.setFont(f);
      return tf;
    }

    public controles(dessin D) {
      this.D = D;
      this.setLayout(new FlowLayout());
      this.setBackground(Color.lightGray);
      tn = ajouttf(new Font("Arial", Font.PLAIN, 10), "n =", D.n);
      add(ok = new Button("Ok"));
      ok.addActionListener(this);
      add(plus = new Button("+"));
      plus.addActionListener(this);
    }

    /**
     * Keeps the previous value when the text is not an integer and clamps negatives to 0; with 0,
     * paint draws no needles.
     */
    private int maj(TextField cc, int val) {
      try {
        val = Integer.parseInt(cc.getText());
      }
      catch (NumberFormatException e) {}
      if (val < 0)
        val = 0;
      return val;
    }

    public void actionPerformed(ActionEvent ev) {

      if (ev.getSource() == ok) {
        D.n = maj(tn, D.n);
        tn.setText(Integer.toString(D.n));
        D.retrace = true;
        D.repaint();
      }
      else if (ev.getSource() == plus) {
        // ni is not reset, so the new needle adds to the current totals; if the canvas was resized
        // meanwhile, paint redraws all n needles instead.
        D.n++;
        tn.setText(Integer.toString(D.n));
        D.modeplus = true;
        D.repaint();
      }
    }
  }

  // dimensions du panneau d'affichage
  public static void main(String s[]) {
    int w = 320 + 20;
    int h = 320 + 60;

    buffon2 lbuffon = new buffon2();

    // No browser calls init and start here, and getParameter fails without one, so gparmi falls
    // back to n = 10 and c = 4.
    lbuffon.init();
    lbuffon.start();

    Frame f = new Frame("buffon2");
    f.addWindowListener(new fermer());
    f.add(lbuffon);
    f.setSize(w, h);
    f.setVisible(true);
  }

  protected final static class fermer extends WindowAdapter {
    public void windowClosing(WindowEvent ev) {
      // Closing the window ends the whole program.
      System.exit(0);
    }
  }
}

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 縦に並んだフレームを持つ 1 枚の画像を用いたアニメーション。
 * スプライトの生成、移動は行わず、スプライトイメージとアニメーション制御のみを行います。
 * スプライトの生成は、Imageを渡してメンバ変数にしています。
 */
public class Sprite {
  protected int x;
  protected int y;
  protected int frame; //フレームの頭は0です。
  public int frameHeight; //フレーム毎の高さ
  public int frameWidth;  //フレーム毎の幅
  private int frameCount; //フレームの枚数
  Image image;            //全フレームを含むイメージ

  /**
  * コンストラクタ。
  * @param image フレームが縦に並んだImage
  * @param frameCount Animationのフレーム数 ex.画像の高さ/フレーム数がフレームの高さになります
  */
  Sprite(Image image, int frameCount) {
    this.frameCount = frameCount;
    this.frameHeight = image.getHeight() / frameCount;
    this.frameWidth = image.getWidth();
    this.image = image;
  }

  /**
    * 表示フレームを指定します。
    * フレーム数を超える値はフレーム数で割った余りになります。
    * @param i フレーム番号。
    */
    void setFrame(int i) {
    frame = i % frameCount; 
    }

  /**
   * 描画位置を設定します。
   * 描画位置は画面座標で指定するので呼び出し元で処理してね
   * @param px 描画する X 座標。
   * @param py 描画する Y 座標。
   */
  void setPosition(int px, int py) { 
    x = px;
    y = py;
  }

  /**
   *  フレームを描画します。
   * セルごとにはsetFrame()で指定してそのセルのサイズを使います（頭は0です）
   * @param g 描画対象。
   **/
    void draw(Graphics g) {
    int clipx = g.getClipX();
    int clipy = g.getClipY();
    int cliph = g.getClipHeight();
    int clipw = g.getClipWidth();
    //画像はセルの切り出しで表示する必要があるので（すべてのフレームを1枚の画像で保持しているので）
    g.setClip(x, y, frameWidth, frameHeight);
    g.drawImage(image, x, y - (frame * frameHeight),
                Graphics.TOP | Graphics.LEFT);
    g.setClip(clipx, clipy, clipw, cliph);
    }
}

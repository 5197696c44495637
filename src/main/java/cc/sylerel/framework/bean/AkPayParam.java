/*
 * Plain mutable bean with the price a game passes along with a payment.
 */
package cc.sylerel.framework.bean;

/**
 * 游戏填写的支付信息
 */
public class AkPayParam {
    private int price;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}

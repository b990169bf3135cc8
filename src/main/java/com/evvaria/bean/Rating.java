/*
 * Holds four float scores with getter and setter pairs, and a toString that prints all four as
 * name=value pairs.
 */
package com.evvaria.bean;

public class Rating {
    /**
     * Fields are public, so callers may bypass the accessors; no range is enforced on any score.
     */
    public float artistry;
    public float original;
    public float priceAccept;
    public float composite;
    
    /**
     * 艺术性
     */
    public float getArtistry() {
        return artistry;
    }
    public void setArtistry(float artistry) {
        this.artistry = artistry;
    }
    
    /**
     * 原创性
     */
    public float getOriginal() {
        return original;
    }
    public void setOriginal(float original) {
        this.original = original;
    }
    
    /**
     * 价格接受度
     */
    public float getPriceAccept() {
        return priceAccept;
    }
    public void setPriceAccept(float priceAccept) {
        this.priceAccept = priceAccept;
    }
    
    /**
     * 综合
     */
    public float getComposite() {
        return composite;
    }
    public void setComposite(float composite) {
        this.composite = composite;
    }
    
    @Override
    public String toString() {
        // Example: scores 4, 3.5, 5 and 4.2 print as "artistry=4.0, original=3.5, priceAccept=5.0,
        // composite=4.2", since float concatenation always shows a decimal part.
        return "artistry=" + artistry + ", original=" + original + ", priceAccept=" + priceAccept + ", composite=" + composite;
    }
}

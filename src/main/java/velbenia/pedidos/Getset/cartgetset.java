/*
 * Holds one cart line as strings: the business, menu and product ids, the name and description,
 * the two pricing fields the class comment describes, a kg value, a note and an int isService. It
 * has only setters and getters, with no checks or conversions.
 */
package velbenia.pedidos.Getset;

/**
 * A cart line. foodprice holds the quantity and restcurrency the unit price, as the cart screens read them.
 */
public class cartgetset {

    /**
     * Every String field stays null until its setter runs, and nothing here parses, trims or
     * validates values.
     */
    private String resid;
    private String menuid;
    private String foodid;
    private String foodname;
    private String foodprice;
    private String fooddesc;
    private String restcurrency;
    private String kg;
    private String nota;
    /**
     * As an int field, it reads 0 until setIsService is called.
     */
    private int isService;

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getMenuid() {
        return menuid;
    }

    public void setMenuid(String menuid) {
        this.menuid = menuid;
    }

    public String getFoodid() {
        return foodid;
    }

    public void setFoodid(String foodid) {
        this.foodid = foodid;
    }

    public String getFoodname() {
        return foodname;
    }

    public void setFoodname(String foodname) {
        this.foodname = foodname;
    }

    public String getFoodprice() {
        return foodprice;
    }

    public void setFoodprice(String foodprice) {
        this.foodprice = foodprice;
    }

    public String getFooddesc() {
        return fooddesc;
    }

    public void setFooddesc(String fooddesc) {
        this.fooddesc = fooddesc;
    }

    public String getRestcurrency() {
        return restcurrency;
    }

    public void setRestcurrency(String restcurrency) {
        this.restcurrency = restcurrency;
    }

    public String getKg() {
        return kg;
    }

    public void setKg(String kg) {
        this.kg = kg;
    }

    public String getNota() {
        return nota;
    }

    public void setNota(String nota) {
        this.nota = nota;
    }

    public int getIsService() {
        return isService;
    }

    public void setIsService(int isService) {
        this.isService = isService;
    }
}

/*
 * Supplies Product comparators that sort by the first yield entry's yield, by that entry's price,
 * or by product level, each ascending or descending. Each factory returns a fresh anonymous
 * comparator whose compare(Product, Product) extracts one float per side and delegates to an
 * overloaded compare(Float, Float). A null product, or an empty yield list, is substituted with 0.
 * Descending variants only swap the two arguments of that inner call.
 */
package com.syrebex.utils;

import com.syrebex.model.Product;

import java.util.Comparator;

public class Comparators {
    public static Comparator<Product> getYieldASC(){
        return new Comparator<Product>() {
            // Orders two floats ascending by plain primitive comparison, and unboxing means a null
            // Float throws. Because both < and == are false for NaN, a NaN on either side returns
            // 1, and 0f equals -0f.
            public int compare(Float o1, Float o2) {
                float val1 = o1;
                float val2 = o2;
                return val1<val2?-1:val1==val2?0:1;
            }

            @Override
            public int compare(Product p1, Product p2) {
                Float yield1 = 0f;
                Float yield2 = 0f;
                // Only the first yield entry counts; a null product or an empty list sorts as if
                // its yield were 0, so among positive yields it comes first.
                if(p1!=null&&p1.getYields().size()>0){
                    yield1= p1.getYields().get(0).getYield();
                }
                if(p2!=null&&p2.getYields().size()>0){
                    yield2= p2.getYields().get(0).getYield();
                }
                // Resolves to the Float overload because both arguments are Float, not Product.
                return compare(yield1,yield2);
            }
        };
    }

    public static Comparator<Product> getYieldDESC(){
        return new Comparator<Product>() {
            public int compare(Float o1, Float o2) {
                float val1 = o1;
                float val2 = o2;
                return val1<val2?-1:val1==val2?0:1;
            }

            @Override
            public int compare(Product p1, Product p2) {
                Float yield1 = 0f;
                Float yield2 = 0f;
                if(p1!=null&&p1.getYields().size()>0){
                    yield1= p1.getYields().get(0).getYield();
                }
                if(p2!=null&&p2.getYields().size()>0){
                    yield2= p2.getYields().get(0).getYield();
                }
                // Swapped arguments reverse the order: yields 2 and 5 give compare(5,2)=1, so the
                // product with 5 sorts first.
                return compare(yield2,yield1);
            }
        };
    }

    public static Comparator<Product> getLevelASC(){
        return new Comparator<Product>() {
            public int compare(Float o1, Float o2) {
                float val1 = o1;
                float val2 = o2;
                return val1<val2?-1:val1==val2?0:1;
            }

            @Override
            public int compare(Product p1, Product p2) {
                Float level1 = 0f;
                Float level2 = 0f;
                if(p1!=null){
                    // Level is read directly, with no yield lookup; a null product counts as level
                    // 0.
                    level1= p1.getLevel();
                }
                if(p2!=null){
                    level2= p2.getLevel();
                }
                return compare(level1,level2);
            }
        };
    }

    public static Comparator<Product> getLevelDESC(){
        return new Comparator<Product>() {
            public int compare(Float o1, Float o2) {
                float val1 = o1;
                float val2 = o2;
                return val1<val2?-1:val1==val2?0:1;
            }

            @Override
            public int compare(Product p1, Product p2) {
                Float level1 = 0f;
                Float level2 = 0f;
                if(p1!=null){
                    level1= p1.getLevel();
                }
                if(p2!=null){
                    level2= p2.getLevel();
                }
                // Same swap as getYieldDESC, putting higher levels first.
                return compare(level2,level1);
            }
        };
    }


    public static Comparator<Product> getPriceASC(){
        return new Comparator<Product>() {
            public int compare(Float o1, Float o2) {
                float val1 = o1;
                float val2 = o2;
                return val1<val2?-1:val1==val2?0:1;
            }

            @Override
            public int compare(Product p1, Product p2) {
                Float price1 = 0f;
                Float price2 = 0f;
                if(p1!=null&&p1.getYields().size()>0){
                    // Price comes from the same first yield entry that getYieldASC uses, with the
                    // same 0 default for a null product or an empty list.
                    price1= p1.getYields().get(0).getPrice();
                }
                if(p2!=null&&p2.getYields().size()>0){
                    price2= p2.getYields().get(0).getPrice();
                }
                return compare(price1,price2);
            }
        };
    }

    public static Comparator<Product> getPriceDESC(){
        return new Comparator<Product>() {
            public int compare(Float o1, Float o2) {
                float val1 = o1;
                float val2 = o2;
                return val1<val2?-1:val1==val2?0:1;
            }

            @Override
            public int compare(Product p1, Product p2) {
                Float price1 = 0f;
                Float price2 = 0f;
                if(p1!=null&&p1.getYields().size()>0){
                    price1= p1.getYields().get(0).getPrice();
                }
                if(p2!=null&&p2.getYields().size()>0){
                    price2= p2.getYields().get(0).getPrice();
                }
                // Reversed arguments put the highest first-entry price first.
                return compare(price2,price1);
            }
        };
    }



}

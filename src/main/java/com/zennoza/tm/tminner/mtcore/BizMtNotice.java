/*
 * Pairs a business-type tag with a model so both travel through the notice bus as one event. The
 * type can be reassigned after construction; the model cannot.
 */
package com.zennoza.tm.tminner.mtcore;

import com.zennoza.tm.tminner.android.pojo.viewmodel.AbstractModel;
import com.zennoza.tm.tminner.android.processor.MTBIZTYPE;

public class BizMtNotice<T extends AbstractModel> {
    private MTBIZTYPE type;
    private AbstractModel model;
    public BizMtNotice(MTBIZTYPE type, AbstractModel model) {
        this.type = type;
        this.model = model;
    }
    public MTBIZTYPE getType() {
        return type;
    }
    public void setType(MTBIZTYPE type) {
        this.type = type;
    }
    public AbstractModel getModel() {
        return model;
    }
}

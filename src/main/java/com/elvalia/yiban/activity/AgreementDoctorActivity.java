/*
 * Reuses the user agreement screen, passing the doctor agreement address, its task type and its
 * header title to the protected constructor.
 */
package com.elvalia.yiban.activity;

import com.elvalia.yiban.base.TaskType;
import com.elvalia.yiban.base.Urls;

/**
 * 医生认证协议，文本由服务器提供
 */
public class AgreementDoctorActivity extends AgreementUserActivity {

    public AgreementDoctorActivity() {
        super(Urls.D_LOGIN_AGREE, TaskType.LOGIN_D_LOGIN_AGREE, "医生认证协议");
    }
}

package air.function;

/**
 * Each getter returns a string produced by native code. The Java side adds no caching or checks,
 * so every call crosses JNI.
 */
public class UrlPara {
	//------------------------获取Url--------------------------

    //获取服务器地址
	public String ServerHost(){
		String host = JNIServerHost();
		return host;
	}

	public String Register(){//注册
		String ar=JNIRegister();
		return ar;
	}
	public String Login(){//登录
		String ar=JNILogin();
		return ar;
	}
	ReadSo Rso=new ReadSo();
	public String Host(){//接口
		String ar=JNIHost();
		return ar;
	}
	public String HostPort(){//接口
		String ar=JNIHostPort();
		return ar;
	}
	public String HostName(){//接口名称
		String ar=JNIHostName();
		return ar;
	}
	public String HostLogistic(){//物流端接口
		String ar=JNIHostLogistic();
		return ar;
	}
	public String HostUploadFile(){//图片上传
		String ar=JNIHostUploadFile();
		return ar;
	}
	public String HostBusiness(){//业务接口
		String ar=JNIHostBusiness();
		return ar;
	}
    public String Search(){//搜索
        String ar=JNISearch();
        return ar;
    }
    public String GetUser(){//获取会员资料
        String ar=JNIGetUser();
        return ar;
    }
	
	//获取服务器地址
	public native String JNIServerHost();

	public native String JNIRegister();
	public native String JNILogin();
	public native String JNIHost();
	public native String JNIHostPort();
	public native String JNIHostName();
	public native String JNIHostLogistic();
	public native String JNIHostUploadFile();
	public native String JNIHostBusiness();
    public native String JNISearch();
    public native String JNIGetUser();
    public native String JNIAmendMeiYoID();
    public String GetMeiYoID(){//获取MeiYoID url
        String ar=JNIAmendMeiYoID();
        return ar;
    }
    public native String JNIUserEdit();
    public String UserEdit(){//编辑简要资料
        String ar=JNIUserEdit();
        return ar;
    }
    /**
     * MemberNo is passed to native code as is, including null.
     */
    public native String JNIUserEditHeadImg(String MemberNo);
    public String UserEditHeadImg(String MemberNo){//编辑头像
        String ar=JNIUserEditHeadImg(MemberNo);
        return ar;
    }
    public native String JNIDelPic(String MemberNo);
    public String DelPic(String MemberNo){//删除图片
        String ar=JNIDelPic(MemberNo);
        return ar;
    }
    public native String JNIEditPwd();
    public String EditPwd(){//修改密码
        String ar=JNIEditPwd();
        return ar;
    }
}

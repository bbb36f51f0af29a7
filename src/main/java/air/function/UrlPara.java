/*
 * Exposes a set of server address strings, each one returned by a native JNI method that its Java
 * wrapper calls directly and returns unchanged. Most wrappers take no argument, while
 * UserEditHeadImg and DelPic pass a MemberNo straight through to native code. Calling any of them
 * before the library that implements these natives is loaded throws UnsatisfiedLinkError.
 */
package air.function;

public class UrlPara {
	//------------------------获取Url--------------------------

    //获取服务器地址
	public String ServerHost(){
		return JNIServerHost();
	}

	public String Register(){//注册
		return JNIRegister();
	}
	public String Login(){//登录
		return JNILogin();
	}
	ReadSo Rso=new ReadSo();
	public String Host(){//接口
		return JNIHost();
	}
	public String HostPort(){//接口
		return JNIHostPort();
	}
	public String HostName(){//接口名称
		return JNIHostName();
	}
	public String HostLogistic(){//物流端接口
		return JNIHostLogistic();
	}
	public String HostUploadFile(){//图片上传
		return JNIHostUploadFile();
	}
	public String HostBusiness(){//业务接口
		return JNIHostBusiness();
	}
    public String Search(){//搜索
        return JNISearch();
    }
    public String GetUser(){//获取会员资料
        return JNIGetUser();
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
    /**
     * Delegates to JNIAmendMeiYoID, not to a native named after this method.
     */
    public String GetMeiYoID(){//获取MeiYoID url
        return JNIAmendMeiYoID();
    }
    public native String JNIUserEdit();
    public String UserEdit(){//编辑简要资料
        return JNIUserEdit();
    }
    /**
     * MemberNo is handed to native code as given; any placement of it into the returned string
     * happens there.
     */
    public native String JNIUserEditHeadImg(String MemberNo);
    public String UserEditHeadImg(String MemberNo){//编辑头像
        return JNIUserEditHeadImg(MemberNo);
    }
    public native String JNIDelPic(String MemberNo);
    public String DelPic(String MemberNo){//删除图片
        return JNIDelPic(MemberNo);
    }
    public native String JNIEditPwd();
    public String EditPwd(){//修改密码
        return JNIEditPwd();
    }
}

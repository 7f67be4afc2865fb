/*
 * Encrypts text with the public key read from a Base64 certificate, and decrypts PIN-protected
 * ciphertext with a device key through the key API. Decryption uses RSA or SM2, or, for any other
 * algorithm name, a threshold scheme in which the device makes a first share and a server returns
 * a second. The constructor takes every collaborator from one service registry, and init fills the
 * card, app, cert and key fields that later calls read. String-returning entry points report
 * through the static LastResult fields, while decryptWithKey reports through the shared result
 * object. decryptPin runs verifyPin, fetches a PIN result, then calls decryptWithKey, which ends
 * in updatePin.
 */
package app.crypto.pin;

import android.util.Base64;

import app.sof.api.PinOperations;
import app.sof.api.TokenService;

import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.AsymdencryptResultVo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.PinResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.PriKeyDecryptCallBack;

import app.sof.core.sdk.service.registry.CryptoServices;
import app.sof.core.sdk.service.registry.provider.LogRepositoryProvider;
import app.sof.device.CertParser;
import app.sof.core.sdk.service.device.api.EncryptionApi;
import app.sof.device.NetClient;
import app.sof.device.PinDao;
import app.sof.constant.AlgConfig;
import app.sof.constant.CryptoConfig;
import app.sof.constant.KeyResultCode;
import app.sof.constant.LastResult;
import app.sof.constant.NetCode;
import app.sof.constant.PinType;
import app.sof.constant.ResultCode;
import app.sof.util.Codec;
import app.sof.util.DebugLog;
import app.sof.util.ParamValidator;
import app.sof.util.log.EventLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 基于证书公钥的加密、私钥（RSA/SM2/门限）解密及PIN处理。
 * */
public class BasePinCipher implements TokenService {
    public String userId;
    public String cardNo;
    public String algorithm;
    public String appName;
    public int opCode;
    public String certId;
    public String tokenId;
    /**
     * Selects the device key for every keyApi call and is also sent to the server in the threshold
     * path.
     */
    public long keyId;
    /**
     * Replaced by the record loaded in updatePin whenever the UPDATE marker is used.
     */
    public AppInfo appInfo =  new AppInfo();

    public EncryptionApi keyApi;  //密钥卡api

    public PinOperations pinManager;
    
    public PinDao pinDao;
    
    /**
     * Shared outcome object: decryptWithKey fills and returns it, verifyPin writes failures into
     * it for the UPDATE and VERIFY markers, and decryptPin reassigns it to the returned value.
     */
    public AsymdencryptResultVo result = new AsymdencryptResultVo();  //返回的结果参数信息

	/**
	 * Ciphertext as bytes, set in decryptWithKey and read by the threshold thread through
	 * getEncryptedData.
	 */
	public byte[] encryptedData;

	/**
	 * Capacity of encryptData's output buffer, passed both as the buffer size and as the length to
	 * Base64-encode.
	 */
	public Integer cipherDataLength;

	/**
	 * Services are fetched here, before init, because init already calls pinManager.
	 */
	public BasePinCipher() {
		CryptoServices provider = LogRepositoryProvider.getServices();
		this.keyApi = provider.getEncryptionApi();
		this.pinManager = provider.getPinOperations();
		this.certParser = provider.getCertParser();
		this.pinDao = provider.getPinDao();
		this.netClient = provider.getNetClient();
	}

	/**
	 * Decryption output buffer, sized in decryptWithKey and shared with the threshold thread.
	 */
	public byte[] buf;

	/**
	 * Holds the size of buf; an Integer cannot be changed by the callee, so it keeps that size
	 * after each keyApi call.
	 */
	public Integer outputLength;

	public CertParser certParser;

	public NetClient netClient;

	@Override
	public void finalize() throws Throwable {}

	@Override
	public void init(String cardNo, String appName, String certId, Long thumbPrint, String pin, Long keyid, String userId) {
		this.cardNo = cardNo;
		this.appName = appName;
		this.certId = certId;
		thumbPrint.longValue();
		this.tokenId = pin;
		this.keyId = keyid.longValue();
		this.userId = userId;

		PinOperations pinOperations = this.pinManager;
		pinOperations.recordPinEvent(thumbPrint, certId, appName, userId, pin);
	}
	
	 /** 
	  * 校验加密参数
	  * */
    public final boolean verifyParams(String cert, String inputData, byte[] inputDataByte){
    	Map<String, Object> decDeviceInfoMap = new HashMap<String, Object>();
    	int resultCode;


		// The map is checked by ParamValidator; when inputData is non-null the string form is
		// validated and the byte array is ignored.
		decDeviceInfoMap.put("cert", cert);
		if (inputData != null) {
			decDeviceInfoMap.put("inputData", inputData);
		} else {
			decDeviceInfoMap.put("inputData", inputDataByte);
		}
		ResultVo decDeviceInfoResult = ParamValidator.validate(decDeviceInfoMap);
		resultCode = decDeviceInfoResult.getResultCode();
		DebugLog.log("校验参数结果","校验参数结果" + decDeviceInfoResult.getResultDesc());

		// On failure the validator's code and text are copied into LastResult so the caller's null
		// or false result can be explained.
		if(resultCode != ResultCode.SAR_OK.getCode()){
        	LastResult.resultCode = decDeviceInfoResult.getResultCode();
        	LastResult.resultDesc = decDeviceInfoResult.getResultDesc();
        	return false;
        }
        
        return true;
    }
    
    /** 
	  * 校验解密参数与PIN
	  * */
	 public final boolean verifyPin(String encryptedPin, byte[] encryptedPinByte, String pin, PriKeyDecryptCallBack requestVerifyPinCallBack){
		 // decryptWithKey reads this field, so verifyPin (or encryptData) must run first;
		 // otherwise algorithm.equals there meets a null.
		 algorithm = AlgConfig.resolveAlgorithm(userId);
		 DebugLog.log("---------alg------->", algorithm);
		 Map<String, Object> decDeviceInfoMap = new HashMap<String, Object>();
		 if (encryptedPin != null) {
			 decDeviceInfoMap.put("encData", encryptedPin);
		 } else {
			 decDeviceInfoMap.put("encData", encryptedPinByte);
		 }
		 decDeviceInfoMap.put("pin", pin);
		 ResultVo decDeviceInfoResult = ParamValidator.validate(decDeviceInfoMap);  //校验参数

		 if (decDeviceInfoResult.getResultCode() != ResultCode.SAR_OK.getCode()) {
			 // For the UPDATE and VERIFY markers, a failure goes into result and the optional
			 // callback, leaving LastResult untouched; for any other pin it goes into LastResult.
			 if(pin != null && (pin.equals(PinType.UPDATE) || pin.equals(PinType.VERIFY))){
				 result.setResultCode(decDeviceInfoResult.getResultCode());
				 result.setResultDesc(decDeviceInfoResult.getResultDesc());
				 if (requestVerifyPinCallBack != null) requestVerifyPinCallBack.priKeyDecryptCallBack(result);
				 return false;
			 }else{
				 LastResult.resultCode = decDeviceInfoResult.getResultCode();
				 LastResult.resultDesc = decDeviceInfoResult.getResultDesc();
				 return false;
			 }
		 }
		 return true;
	 }

	 /**
	  * 解base64编码，返回公钥数据
	  * */
    public final byte[] decodeCert(String cert) {
    	byte[] certData = null;    	
    	try {			
			// A null cert throws at getBytes and lands in the same catch, so it is reported as
			// SAR_CERT_CODED_ERR.
			certData= Base64.decode(cert.getBytes(),Base64.NO_WRAP);
		} catch (Exception e) {
			LastResult.resultCode = ResultCode.SAR_CERT_CODED_ERR.getCode();
			LastResult.resultDesc = ResultCode.SAR_CERT_CODED_ERR.getDesc();
			EventLog.record(certId, tokenId, appName, opCode, 2, LastResult.resultCode+"", "失败");
			return null;
		}
    	DebugLog.log("*******证书base64编码********>", Base64.encodeToString(certData, Base64.DEFAULT));
    	//解析证书获取公钥
    	String parsedPublicKey = certParser.parse(certData).getPublicKey();
    	DebugLog.log("*******publicKey********", "*****publicKey*******>>"+parsedPublicKey);
    	//公钥为空
		if(parsedPublicKey==null){
			LastResult.resultCode = ResultCode.SAR_ASYM_ENC_FAILED.getCode();
        	LastResult.resultDesc = ResultCode.SAR_ASYM_ENC_FAILED.getDesc();
        	EventLog.record(certId, tokenId, appName, opCode, 2, LastResult.resultCode+"", "失败");
        	return null;
		}

    	byte[] publicKey = null;
    	try {
			// If this decode throws, null is returned without touching LastResult here;
			// encryptData then reports SAR_ASYM_ENC_FAILED.
			publicKey = Codec.decodeBase64(parsedPublicKey);
			DebugLog.log("解完base64的公钥值", "publickey-------" + publicKey);
		} catch (Exception e) {
			e.printStackTrace();
		} 		
    	
		return publicKey;    	   	
    }
	 
	  /**
	   * 私钥解密
   */
	  public final AsymdencryptResultVo decryptWithKey(String pin, String encryptedPin, byte[] encryptedPinByte, PinResultVo pinResultVo) {
		  // 200-byte scratch buffer that receives the exported public key; only the export's
		  // return code is used, as proof the key exists on the device.
		  byte[] plainData = new byte[200];
		  Integer plainDataLength = plainData.length;
		  pinResultVo.getResultCode();
		  // setPin is the PIN handed to each device decryption call and later compared in
		  // updatePin.
		  final String setPin = pinResultVo.getSetPin();
		  try {
			  if (encryptedPin != null) {
				  // buf is sized from the length of the Base64 text, not the decoded bytes; a
				  // 24-character string decodes to 18 bytes but gets a 24-byte buffer.
				  byte[] encDateByte1 = new byte[encryptedPin.length()];
				  outputLength = encDateByte1.length;
				  buf = encDateByte1;
				  this.encryptedData = Codec.decodeBase64(encryptedPin);
			  } else {
				  byte[] encDateByte1 = new byte[encryptedPinByte.length];
				  outputLength = encDateByte1.length;
				  buf = encDateByte1;
				  this.encryptedData = encryptedPinByte;
			  }
			  DebugLog.log("-------encDateByte------------>", "....." + this.encryptedData);
		  } catch (Exception e) {
			  e.printStackTrace();
			  result.setResultCode(ResultCode.SAR_ASYM_DEC_FAILED.getCode());
			  result.setResultDesc(ResultCode.SAR_ASYM_DEC_FAILED.getDesc());
			  EventLog.record(certId, tokenId, appName, opCode, 2, result.getResultCode() + "", "解base64失败");
			  return result;
		  }
		  DebugLog.log("-------pin------------>", "******");
		  DebugLog.log("-------encDateByte------------>", "....." + encryptedPin);

		  // RSA and SM2 differ only in the export and decrypt calls; any other name takes the
		  // threshold branch.
		  if (algorithm.equals("RSA")) {
			  int resultCodeEnc = this.keyApi.exportRsaPublicKey(keyId, false, plainData, plainDataLength);   //分别调用rsa和sm2的相关函数
			  DebugLog.log("-------------resultCode--------------->", "返回的结果" + resultCodeEnc);
			  if (resultCodeEnc != KeyResultCode.SAR_OK.getCode()) {
				  result.setResultCode(ResultCode.SAR_CERT_NOT_EXIST.getCode());
				  result.setResultDesc(ResultCode.SAR_CERT_NOT_EXIST.getDesc());
				  EventLog.record(certId, tokenId, appName, opCode, 2, result.getResultCode() + "", "导出公钥失败");
				  return result;
			  }
			  resultCodeEnc = this.keyApi.decryptData(keyId, setPin, encryptedData, encryptedData.length, buf, outputLength);
			  DebugLog.log("-------------resultCode1--------------->", "返回的结果1" + resultCodeEnc);
			  if (resultCodeEnc != KeyResultCode.SAR_OK.getCode()) {
				  result.setResultCode(ResultCode.SAR_ASYM_DEC_FAILED.getCode());
				  result.setResultDesc(ResultCode.SAR_ASYM_DEC_FAILED.getDesc());
				  EventLog.record(certId, tokenId, appName, opCode, 2, result.getResultCode() + "", "私钥解密失败");
				  return result;
			  }
		  } else if (algorithm.equals("SM2")) {               //SM2的加解密
			  int resultCodeEnc = this.keyApi.exportEccPublicKey(keyId, false, plainData, plainDataLength);  //导出公钥

			  DebugLog.log("--------导出公钥结果--------->", "........" + resultCodeEnc);
			  if (resultCodeEnc != KeyResultCode.SAR_OK.getCode()) {
				  result.setResultCode(ResultCode.SAR_CERT_NOT_EXIST.getCode());
				  result.setResultDesc(ResultCode.SAR_CERT_NOT_EXIST.getDesc());
				  EventLog.record(certId, tokenId, appName, opCode, 2, result.getResultCode() + "", "导出公钥失败");
				  return result;
			  }
			  DebugLog.log("-------cipherDataLen-------->", "....." + this.encryptedData.length);
			  resultCodeEnc = this.keyApi.decryptWithKey(keyId, setPin, this.encryptedData, this.encryptedData.length, buf, outputLength);
			  DebugLog.log("--------私钥解密结果--------->", "........" + resultCodeEnc);
			  if (resultCodeEnc != KeyResultCode.SAR_OK.getCode()) {
				  result.setResultCode(ResultCode.SAR_ASYM_DEC_FAILED.getCode());
				  result.setResultDesc(ResultCode.SAR_ASYM_DEC_FAILED.getDesc());
				  EventLog.record(certId, tokenId, appName, opCode, 2, result.getResultCode() + "", "私钥解密失败");
				  return result;
			  }
		  } else {                                                         //门限解密

			  // 将部分解密放在线程中处理
			  final int[] partCode = {1};
			  final String[] code = {"decry"};
			  Thread partThread = new Thread(new Runnable() {
				  @Override
				  public void run() {
					  try {
						  int partialDecryptCode = getKeyApi().decryptEnvelope(keyId, setPin, getEncryptedData(), getEncryptedData().length, getOutputBuffer(), getOutputLength());
						  DebugLog.log("---------部分解密数据结果------->", "...." + partialDecryptCode);

						  if (partialDecryptCode == KeyResultCode.SAR_OK.getCode()) {
							  //取出门限标识
							  String thresholdNo = getPinDao().queryThreshold(certId, tokenId).getThresholdNo();
							  // T1 is the device's first share: outputLength bytes of buf,
							  // Base64-encoded, sent to the server with setPin and thresholdNo.
							  String T1 = Codec.encodeBase64(getOutputBuffer(), getOutputLength());
							  DebugLog.log("---------私钥解密------->", "---门限算法唯一标识thresholdNo--->>>" + thresholdNo);
							  DebugLog.log("---------T1------->", "...." + T1);
							  //请求服务器数据获取T2
							  NetResultVo thresholdDecryptVo = getNetClient().requestThresholdDecrypt("" + keyId, certId, cardNo, T1, setPin, thresholdNo);

							  if (NetCode.NET_SUCCESS.getCode().equals(thresholdDecryptVo.getResultCode())) {
								  String T2 = thresholdDecryptVo.getT2();
								  byte[] decodeT2 = null;
								  try {
									  decodeT2 = Codec.decodeBase64(T2);
								  } catch (Exception e) {
									  e.printStackTrace();
									  return;
								  }

								  // The second device call combines the ciphertext with the
								  // server's share T2, writing into the same buf.
								  partialDecryptCode = getKeyApi().decryptWithParams(keyId, setPin, getEncryptedData(), getEncryptedData().length, decodeT2, decodeT2.length, getOutputBuffer(), getOutputLength());
								  DebugLog.log("门限解密结果", "解密结果" + partialDecryptCode);
								  partCode[0] = partialDecryptCode;
								  code[0] = "decrySuccess";
							  }

						  } else {
							  partCode[0] = partialDecryptCode;
							  code[0] = "decryFail";
						  }
					  } catch (Exception e) {
						  e.printStackTrace();
					  }
				  }
			  });
			  DebugLog.log("---门限解密---->>>", "---门限私钥解密线程---->>启动");
			  partThread.start();
			  try {
				  DebugLog.log("---门限解密---->>>", "---门限私钥解密线程---->>等待");
				  partThread.join();
			  } catch (InterruptedException e) {
				  e.printStackTrace();
			  }
			  DebugLog.log("---门限解密---->>>", "---门限私钥解密线程---->>结束");
			  // code stays "decry" when the server call fails, T2 cannot be decoded or an
			  // exception is thrown; then only partCode decides, and it still holds its starting
			  // value 1.
			  if ("decrySuccess".equals(code[0])) {
				  if (partCode[0] != KeyResultCode.SAR_OK.getCode()) {
					  result.setResultCode(ResultCode.SAR_ASYM_DEC_FAILED.getCode());
					  result.setResultDesc(ResultCode.SAR_ASYM_DEC_FAILED.getDesc());
					  EventLog.record(certId, tokenId, appName, opCode, 2, result.getResultCode() + "", "门限部分解密失败");
					  return result;
				  }
			  } else {
				  if (partCode[0] != KeyResultCode.SAR_OK.getCode()) {
					  result.setResultCode(ResultCode.SAR_ASYM_DEC_FAILED.getCode());
					  result.setResultDesc(ResultCode.SAR_ASYM_DEC_FAILED.getDesc());
					  EventLog.record(certId, tokenId, appName, opCode, 2, result.getResultCode() + "", "非对称解密失败");
					  return result;
				  }
			  }

		  }


		  // Runs only after a successful device decryption; with the UPDATE marker it may store
		  // setPin.
		  boolean isUpdate = updatePin(pin, setPin);
		  DebugLog.log("-------------isUpdate--------------->", "返回的结果" + isUpdate);
		  if (isUpdate) {
			  // Copies outputLength bytes, the full size buf was given before decryption.
			  final byte[] plainData1 = new byte[outputLength];
			  System.arraycopy(buf, 0, plainData1, 0, outputLength);
			  // String input gives GB2312 text in data; byte input gives the raw bytes in
			  // plainData.
			  if (encryptedPin != null) {
				  String plainTextData = "";
				  try {
					  DebugLog.log("---私钥解密-->>", "--明文字节-->>******");
					  plainTextData = new String(plainData1, "gb2312");
				  } catch (Exception e) {
					  // If the charset is unsupported, null is returned instead of result.
					  return null;
				  }
				  DebugLog.log("-----------最后结果------------->", "最后结果->******");
				  // An empty decoded string counts as a failed conversion.
				  if (!plainTextData.equals("")) {
					  result.setResultCode(ResultCode.SAR_OK.getCode());
					  result.setResultDesc(ResultCode.SAR_OK.getDesc());
					  result.setData(plainTextData);
					  EventLog.record(certId, tokenId, appName, opCode, 1, result.getResultCode() + "", "非对称解密成功");
				  } else {
					  result.setResultCode(ResultCode.SAR_ASYM_DEC_FAILED.getCode());
					  result.setResultDesc(ResultCode.SAR_ASYM_DEC_FAILED.getDesc());
					  EventLog.record(certId, tokenId, appName, opCode, 2, result.getResultCode() + "", "数据格式转换失败");
				  }
			  } else {
				  result.setResultCode(ResultCode.SAR_OK.getCode());
				  result.setResultDesc(ResultCode.SAR_OK.getDesc());
				  result.setPlainData(plainData1);
				  EventLog.record(certId, tokenId, appName, opCode, 1, result.getResultCode() + "", "非对称解密成功");
			  }
		  } else {
			  result.setResultCode(ResultCode.SAR_UNKNOWN_ERR.getCode());
			  result.setResultDesc(ResultCode.SAR_UNKNOWN_ERR.getDesc());
			  EventLog.record(certId, tokenId, appName, opCode, 2, result.getResultCode() + "", "数据库更新数据失败");
		  }
		  return result;
	  }

	protected NetClient getNetClient() {
		return this.netClient;
	}


	//更新pin码
	public final boolean updatePin(String pin, String setPin) {
		boolean isUpdate = true;
		if(pin.equals(PinType.UPDATE)){
			//从数据库中取出pin用于比较
			appInfo = pinDao.loadAppInfo(certId);
			String oldPin = appInfo.getPin();
			DebugLog.log("--------数据库中取出的pin值------>>", "******");
			DebugLog.log("--------验pin后的值------>>", "******");
			if(oldPin == null || !oldPin.equals(setPin)){
				DebugLog.log("--------两个pin做比较------>>", "进入更新pin流程");
				appInfo.setPin(setPin);
				pinDao.saveAppInfo(appInfo);
			}
		}
		return isUpdate;
	}

	 //公钥加密数据
    @Override
    public String encryptData(String cert, String inputData){

		algorithm = AlgConfig.resolveAlgorithm(userId);

    	opCode = CryptoConfig.OP_ENCRYPT;
		//开辟空间用于接收加密后的数据
		byte[] cipherDataByte = new byte[(inputData == null ? 0 : inputData.length())+1000];
		cipherDataLength = cipherDataByte.length;
    	boolean isLegal = verifyParams(cert,inputData,null);  //校验参数是否合法

    	//判断是否合法
    	if(!isLegal){
    		LastResult.resultCode = ResultCode.SAR_ASYM_ENC_FAILED.getCode();
    		LastResult.resultDesc = ResultCode.SAR_ASYM_ENC_FAILED.getDesc();
    		return null;
    	}else{
    		byte[] publicKey = decodeCert(cert);

    		if(publicKey != null){
    			//对数据进行加密，判断是rsa的加密还是sm2的加密
    			try {
    				byte[] inputDataByte = inputData.getBytes("gb2312");
    				int resultCodeEnc;
    				// RSA uses encrypt; any other algorithm value, SM2 included, uses
    				// encryptFinal.
    				if (algorithm.equals("RSA")) {
        				resultCodeEnc = keyApi.encrypt(publicKey,publicKey.length,inputDataByte, inputDataByte.length, cipherDataByte, cipherDataLength);
        			} else {
        				resultCodeEnc = keyApi.encryptFinal(publicKey,publicKey.length,inputDataByte, inputDataByte.length, cipherDataByte, cipherDataLength);
        			}
    				DebugLog.log("--------cipherData------->", "...."+Arrays.toString(cipherDataByte));
        			DebugLog.log("--------cipherDataLen------->", "...."+cipherDataLength);
        			DebugLog.log("---------secure外来公钥加密结果-------->", "....." + resultCodeEnc);
        			DebugLog.log("---------inputData-------->", "...." + Arrays.toString(inputData.getBytes("gb2312")));
        			if (resultCodeEnc != KeyResultCode.SAR_OK.getCode()) {
        				LastResult.resultCode = ResultCode.SAR_ASYM_ENC_FAILED.getCode();
        				LastResult.resultDesc = ResultCode.SAR_ASYM_ENC_FAILED.getDesc();
        				EventLog.record(certId, tokenId, appName, opCode, 2, LastResult.resultCode+"", "失败");
        				return null;
        			}

        			// Encodes cipherDataLength bytes, the full buffer capacity set above.
        			String cipherDataString = Codec.encodeBase64(cipherDataByte, cipherDataLength);
        			if (cipherDataString != null) {
        				LastResult.resultCode = ResultCode.SAR_OK.getCode();
    					LastResult.resultDesc = ResultCode.SAR_OK.getDesc();
    					EventLog.record(certId, tokenId, appName, opCode, 1, LastResult.resultCode+"", "成功");
    				}

        			return cipherDataString;  //返回加密后的结果
        		} catch (Exception e) {
        			// Covers charset and key API exceptions, reported as SAR_UNKNOWN_ERR without
        			// an event record.
        			LastResult.resultCode = ResultCode.SAR_UNKNOWN_ERR.getCode();
        	    	LastResult.resultDesc = ResultCode.SAR_UNKNOWN_ERR.getDesc();
        	    	return null;
				}
    		}else{

    			LastResult.resultCode = ResultCode.SAR_ASYM_ENC_FAILED.getCode();
    			LastResult.resultDesc = ResultCode.SAR_ASYM_ENC_FAILED.getDesc();

    			return null;
    		}

    	}
    }

    @Override
    public String decryptPin(String encryptedPin, String pin){
		opCode = CryptoConfig.OP_DECRYPT;
		String resultData = null;
		int resultCode;
		String resultDesc;

		PinResultVo      pinResultVo;
		// With a null callback, an UPDATE or VERIFY marker failure is only written into result,
		// and null is returned.
		boolean isLegal = verifyPin(encryptedPin, null, pin, null);
		DebugLog.log("------pin值-------->>", "******");
		if (isLegal) {

			pinResultVo = pinManager.getPinResult(pin, 0);
			resultCode = pinResultVo.getResultCode();
			resultDesc = pinResultVo.getResultDesc();

			if(resultCode == ResultCode.SAR_OK.getCode()){
				//解密
				result = decryptWithKey(PinType.VERIFY, encryptedPin, null, pinResultVo);

				resultCode = result.getResultCode();
				resultDesc = result.getResultDesc();

				if (resultCode == ResultCode.SAR_OK.getCode()) {
					LastResult.resultCode = resultCode;
					LastResult.resultDesc = resultDesc;
					resultData = result.getData();
				} else {
					LastResult.resultCode = resultCode;
					LastResult.resultDesc = resultDesc;
				}
			}else{
				LastResult.resultCode = resultCode;
				LastResult.resultDesc = resultDesc;
				// A PIN lookup failure is logged here, because decryptWithKey is never reached.
				EventLog.record(certId, tokenId, appName, opCode, 2, resultCode+"", pinResultVo.getResultDesc());
			}
		}

        return resultData;
    }

    @Override
    public void checkKeyId(Long keyId) {
        // Only unboxes keyId, so a null argument throws NullPointerException.
        keyId.longValue();
    }

	/**
	 * These getters feed the threshold thread the key API, buffers and ciphertext set by
	 * decryptWithKey.
	 */
	public EncryptionApi getKeyApi() {
		return keyApi;
	}
	public byte[] getOutputBuffer() {
		return buf;
	}
	public Integer getOutputLength() {
		return outputLength;
	}
	public byte[] getEncryptedData() {
		return this.encryptedData;
	}
	public PinDao getPinDao() {
		return pinDao;
	}

}

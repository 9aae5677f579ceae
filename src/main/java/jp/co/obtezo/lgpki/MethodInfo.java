/*
 * Describes one stack frame by printing a fresh or a given exception's stack trace into memory,
 * picking one line of that text and splitting it into method, class, file and line number. Both
 * constructors pass the chosen line to splitLine, which fills the fields in order. Any failure,
 * including a missing line, leaves the remaining fields at "#UNKNOWN#" or -1. The getters only
 * read those fields, so an instance does not change once built.
 */
package jp.co.obtezo.lgpki;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.StringTokenizer;

//
// メソッド名、ファイル名、行番号を整理して 保持するクラス。
// なおこのクラスはエラー発生時のファイル名、行番号、メソッド名を取得する目的のみに使用しているため、
// このクラス自体のエラー処理は行っていない。
public class MethodInfo {

  //  取得できなかったときのデフォルトの文字列。
  public String UNKNOWN_STRING() {
    return "#UNKNOWN#";
  }

  public static int CURRENT(){return 3;}
  public static int CALLER(){return 4;}

  private String fullMethodName = UNKNOWN_STRING();
  private String methodName = UNKNOWN_STRING();
  private String fullClassName = UNKNOWN_STRING();
  private String className = UNKNOWN_STRING();
  private String optionalInfo = UNKNOWN_STRING();
  private boolean optionalInfoFileLine = false;
  private String fileName = UNKNOWN_STRING();
  private int line = -1;

  //
  //  スタックトレースの指定した段の行から、自インスタンスの各メンバを
  //  設定する。
  //
  public MethodInfo(int MethodInfoConstStackingLevel) {
    BufferedReader buffer = buildBufReaderFromException(new Exception());
    String line="";
    try {
      // Skips level-1 lines; with CURRENT this drops the header and the constructor frame. If the
      // trace runs out, readLine returns null and splitLine keeps the defaults.
      for(int i=1 ; i < MethodInfoConstStackingLevel ; ++i) buffer.readLine();
      line = buffer.readLine();
    } catch (IOException f2) {}
    splitLine(line);
  }


  //
  //  例外のスタックトレースから、指定した文字列を含む最初の行を探し、
  //  その行から自インスタンスの各メンバを設定する。
  //
  public MethodInfo(Exception e, String GetMethod_Object_StackTraceFilterString) {
    BufferedReader buffer = buildBufReaderFromException(e);
    String line="";
    try {
      // Skips the header line, then stops at the first frame line containing the filter, or at
      // null when no line does.
      buffer.readLine();
      do {
        line = buffer.readLine();
      } while( null != line &&
              0 > line.indexOf(GetMethod_Object_StackTraceFilterString) );
    } catch (Exception f2) {}
    splitLine(line);

  }

  //
  // 行の文字列を文字列トークナイズしてメンバ変数に設定
  //
  private void splitLine(String line) {
    try {
      //
      // まず、()の中だけと、それ以外に分ける。
      //
      StringTokenizer st =
        new StringTokenizer(line, "()");
      String methodDotArg = st.nextToken();
      optionalInfo = st.nextToken();

      //
      //  ()の中を、ファイル名と行番号に分解
      //
      StringTokenizer fileLine = new StringTokenizer(optionalInfo, ":");
      // Only the "Cls.java:42" form sets file and line; "Native Method" or "Unknown Source" leaves
      // them at their defaults while optionalInfo still holds the text.
      if (2 == fileLine.countTokens()) {
        fileName = fileLine.nextToken();
        // Reuses the parameter for the number text; the field is set through this.line.
        line = fileLine.nextToken();
        this.line = Integer.parseInt(line);
        optionalInfoFileLine = true;
      }

      //
      // (以前のところに対して " \n\t" の文字を区切りとして文字
      // 列トークナイズ 1個目はとばす。
      //
      st = new StringTokenizer(methodDotArg, " \n\t");
      // Drops the leading "at".
      st.nextToken();
      fullMethodName = st.nextToken();

      //
      //  "."で文字列分解して連結し直し、methodNameとclassNameは
      //  それぞれ該当するものを保持する。
      //
      st = new StringTokenizer(fullMethodName, ".");
      fullMethodName = "";
      // Example: "pkg.Cls.run" is rebuilt unchanged; with one token left, "Cls" becomes className
      // and "pkg.Cls" becomes fullClassName, and the last token "run" becomes methodName.
      while (0 < st.countTokens()) {
        String name = st.nextToken();
        int tokens = st.countTokens();
        if (!fullMethodName.equals("")) fullMethodName += ".";
        fullMethodName += name;
        if (0 == tokens) methodName = name;
        if (1 == tokens) {
          className = name;
          fullClassName = fullMethodName;
        }
      }
    } catch(Exception f) {}
  }

  //  スタックトレースの行と同じ形式で返す。
  public String toString() {
    // Gives "at pkg.Cls.run(Cls.java:42)", which is the frame text without its leading tab.
    return new StringBuffer().append("at ").append(fullMethodName).append("(")
    .append(optionalInfo).append(")").toString();
  }

  public String getFullMethodName() {return fullMethodName;}
  public String getFullMethodNameWithParenthesis() {
    return new StringBuffer().append(fullMethodName).append("()").toString();
  }
  public String getFullClassName() {return fullClassName;}
  public String getMethodName() {return methodName;}
  public String getMethodNameWithParenthesis() {
    return new StringBuffer().append(methodName).append("()").toString();
  }
  public String getMethodNameWithOptionalInfo() {
    return new StringBuffer().append(methodName).append("(")
      .append(getOptionalInfo()).append(")").toString();
  }
  public String getClassName() {return className;}
  public String getOptionalInfo() {return optionalInfo;}
  public boolean isOptInfoFileLine() {return optionalInfoFileLine;}
  public String getFileName() {return fileName;}
  public int getLine() {return line;}

  private BufferedReader buildBufReaderFromException(Exception e) {
    ByteArrayOutputStream baos =
      new ByteArrayOutputStream();
    PrintStream ps = new PrintStream(baos);
    // The trace is written and read back with the platform default charset.
    e.printStackTrace(ps);
    return new BufferedReader(
      new InputStreamReader(
        new ByteArrayInputStream(baos.toByteArray())
      )
    );
  }
}

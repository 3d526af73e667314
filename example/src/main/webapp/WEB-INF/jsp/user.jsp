<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://www.springframework.org/tags" prefix="spring" %>
<%@ taglib uri="http://www.tornelix.com/tags/validator" prefix="tv" %>
<html>
<head>
<title>User</title>
<!-- the tag's script, page 0 -->
<tv:javascriptValidation validationName="setUser"/>
<!-- the interceptor's script, of the page that the request parameter setUser gives -->
${setUser}
</head>
<body>
<form method="post" action="user" onsubmit="return validateSetUser(this);">
	<spring:bind path="user.name">
		Name: <input name="name" value="${status.value}"/> ${status.errorMessage}<br/>
	</spring:bind>
	<spring:bind path="user.nickname">
		Nickname: <input name="nickname" value="${status.value}"/> ${status.errorMessage}<br/>
	</spring:bind>
	<input type="submit" value="Save"/>
</form>
</body>
</html>
